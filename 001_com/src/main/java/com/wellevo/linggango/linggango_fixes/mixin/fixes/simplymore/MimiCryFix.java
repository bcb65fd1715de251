/*
 * Rewrites how a mimicry item picks its next form id. It first gathers the enabled forms offered
 * by inventory items, then may discard them on a random roll. It removes the current form and, if
 * nothing is left, falls back to every registered enabled form. Finally it picks one at random.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.simplymore;

import dev.architectury.registry.registries.RegistrySupplier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.rosemarythyme.simplymore.item.uniques.MimicryItem;
import net.rosemarythyme.simplymore.registry.ModItemsRegistry;
import net.rosemarythyme.simplymore.registry.ModTagRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = MimicryItem.class)
abstract class MimiCryFix {
    @Shadow(remap = false)
    public abstract String checkItem(Item item);

    @Shadow(remap = false)
    public abstract boolean isFormEnabled(MimicryItem item, Player player);

    @Overwrite(remap = false)
    public String getWeightedRandomForm(String form, Player player) {
        // The list keeps insertion order for indexed picking. The set rejects ids already added.
        List<String> possibleForms = new ArrayList<>();
        Set<String> added = new HashSet<>();

        Inventory inv = player.m_150109_();
        RandomSource random = player.m_217043_();

        // Forms offered by the enabled mimicry items in the main inventory, without duplicates
        for (int i = 0; i < 36; i++) {
            ItemStack stack = inv.m_8020_(i);
            // Only stacks in the mod's ALL tag are checked. The resulting form id must also map to
            // a registered MimicryItem.
            if (stack.m_204117_(ModTagRegistry.ALL)) {
                String itemToForm = checkItem(stack.m_41720_());
                if (itemToForm != null) {
                    RegistrySupplier<Item> supplier = ModItemsRegistry.MIMICRY_ITEMS.get(itemToForm);
                    if (supplier != null && supplier.get() instanceof MimicryItem mimicryItem) {
                        // add returns false for a repeated id, so two stacks of the same form
                        // count once. That matters because each distinct form raises the discard
                        // chance below.
                        if (isFormEnabled(mimicryItem, player) && added.add(itemToForm)) {
                            possibleForms.add(itemToForm);
                        }
                    }
                }
            }
        }

        // The more inventory forms there are, the likelier the pick falls back to any registered form
        int flipCoin = Math.min(15 + (possibleForms.size() * 10), 50);
        // Two inventory forms give 15 + 2*10 = 35, so rolls 1 to 34 discard them. Four or more
        // forms hit the 50 cap.
        if (random.m_216332_(1, 100) < flipCoin) {
            possibleForms.clear();
            added.clear();
        }

        if (form != null) {
            // Dropping the current form means another form is returned whenever one is available.
            possibleForms.remove(form);
            added.remove(form);
        }

        // This branch is reached when the inventory offered nothing, the roll cleared the list, or
        // only the current form was found.
        if (possibleForms.isEmpty()) {
            for (Map.Entry<String, RegistrySupplier<Item>> entry : ModItemsRegistry.MIMICRY_ITEMS.entrySet()) {
                String id = entry.getKey();

                if (entry.getValue().get() instanceof MimicryItem mimicryItem) {
                    if (isFormEnabled(mimicryItem, player) && !id.equals(form) && added.add(id)) {
                        possibleForms.add(id);
                    }
                }
            }
        }

        // When no other enabled form exists, the current form is kept. That can be null if null
        // was passed in.
        if (possibleForms.isEmpty()) return form;

        // Each remaining form has an equal chance; inventory position does not weight the pick.
        int randomIndex = random.m_188503_(possibleForms.size());
        return possibleForms.get(randomIndex);
    }
}
