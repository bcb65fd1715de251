// Stand-in for Minecraft's ShapedRecipe: only its reading of a result stack from JSON is called.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ShapedRecipe {
    /** itemStackFromJson: {"item": id, "count": n (default 1)}. */
    public static ItemStack m_151274_(JsonObject json) {
        ResourceLocation id = new ResourceLocation(json.get("item").getAsString());
        if (!ForgeRegistries.ITEMS.containsKey(id)) throw new com.google.gson.JsonSyntaxException("Unknown item '" + id + "'");
        return new ItemStack(ForgeRegistries.ITEMS.getValue(id), json.has("count") ? json.get("count").getAsInt() : 1);
    }
}
