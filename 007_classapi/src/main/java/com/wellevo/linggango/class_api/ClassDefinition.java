package com.wellevo.linggango.class_api;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** A character class: identity, kit, stats, passives and an optional skill. */
public record ClassDefinition(
        String id,
        Component name,
        Component description,
        ItemStack icon,
        int color,
        int order,
        List<String> tags,
        List<Component> stats,
        List<AttributeEntry> attributes,
        ItemStack mainHand,
        ItemStack offHand,
        List<ItemStack> armor,
        List<ItemStack> items,
        List<String> commands,
        Optional<SkillDefinition> skill,
        List<PassiveDefinition> passives,
        CompoundTag data,
        boolean hidden,
        double growth) {

    /** Copies of the kit: main hand and off hand when not empty, then armor, then items. */
    public List<ItemStack> kit() {
        // A new list is built on each call, so callers may change or hand out the stacks. Armor
        // and items are copied with no empty check, unlike the two hands. For example, a filled
        // main hand, an empty off hand, 4 armor and 2 items give 7 stacks.
        List<ItemStack> kit = new ArrayList<>();
        if (!mainHand.m_41619_()) {
            kit.add(mainHand.m_41777_());
        }
        if (!offHand.m_41619_()) {
            kit.add(offHand.m_41777_());
        }
        armor.forEach(stack -> kit.add(stack.m_41777_()));
        items.forEach(stack -> kit.add(stack.m_41777_()));
        return kit;
    }

    public boolean hasTag(String tag) {
        // Tags match case-insensitively under the root locale, so "Melee" finds "melee" whatever
        // the system locale.
        String wanted = tag.toLowerCase(Locale.ROOT);
        return tags.stream().anyMatch(t -> t.toLowerCase(Locale.ROOT).equals(wanted));
    }

    /** A copy of the class's extra data. */
    public CompoundTag data() {
        // Callers may edit the result freely; the record's own tag stays as it was.
        return data.m_6426_();
    }
}
