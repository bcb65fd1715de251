// Stand-in for Minecraft's Ingredient: the items (listed, or by tag) that one recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * JSON item ids are not checked against the registry here, while the game rejects unknown ones.
 */
public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(List.of(), null);

    private final List<ItemStack> stacks;
    private final TagKey<Item> tag;

    private Ingredient(List<ItemStack> stacks, TagKey<Item> tag) {
        this.stacks = stacks;
        this.tag = tag;
    }

    /** of(stacks) */
    public static Ingredient m_43927_(ItemStack... stacks) { return new Ingredient(List.of(stacks), null); }

    /** fromJson: {"item": id} or {"tag": id}, or an array of those. */
    public static Ingredient m_43917_(JsonElement json) {
        List<ItemStack> stacks = new ArrayList<>();
        if (json.isJsonArray()) {
            // Tags inside an array become the items registered at parse time, while the game keeps
            // them as tags.
            for (JsonElement e : json.getAsJsonArray()) stacks.addAll(m_43917_(e).items());
            return new Ingredient(stacks, null);
        }
        JsonObject o = json.getAsJsonObject();
        if (o.has("tag")) return new Ingredient(List.of(), TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(o.get("tag").getAsString())));
        return m_43927_(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(o.get("item").getAsString()))));
    }

    /** The accepted items: the listed stacks, or every registered item in the tag. */
    private List<ItemStack> items() {
        if (tag == null) return stacks;
        List<ItemStack> out = new ArrayList<>();
        for (Item item : ForgeRegistries.ITEMS.getValues()) if (item.tags.contains(tag)) out.add(new ItemStack(item));
        return out;
    }

    @Override
    public boolean test(ItemStack stack) {
        // An empty stack fails even the empty ingredient, while the game's empty ingredient
        // accepts empty stacks.
        if (stack == null || stack.m_41619_()) return false;
        if (tag != null) return stack.m_204117_(tag);
        for (ItemStack s : stacks) if (s.m_41720_() == stack.m_41720_()) return true;
        return false;
    }

    /** toNetwork: the accepted items as stacks. */
    public void m_43923_(FriendlyByteBuf buf) {
        List<ItemStack> items = items();
        buf.m_130130_(items.size());
        for (ItemStack s : items) buf.m_130055_(s);
    }

    /** fromNetwork */
    public static Ingredient m_43940_(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < n; i++) stacks.add(buf.m_130267_());
        return new Ingredient(stacks, null);
    }
}
