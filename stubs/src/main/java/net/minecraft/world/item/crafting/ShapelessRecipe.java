// Stand-in for Minecraft's ShapelessRecipe: ingredients in any slots give a fixed result.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Group and book category are dropped, and the serializer is null instead of the game's shapeless
 * serializer.
 */
public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(ResourceLocation id, String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.id = id;
        this.result = result;
        this.ingredients = ingredients;
    }

    /** matches: each filled slot is used by a different ingredient, and every ingredient is used. */
    @Override
    public boolean matches(CraftingContainer container, Level level) {
        List<Ingredient> left = new ArrayList<>(ingredients);
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) continue;
            Ingredient hit = null;
            // First fit, unlike the game's full matching: if A takes x or y and B only x, grid x
            // then y fails.
            for (Ingredient ingredient : left) {
                if (ingredient.test(stack)) {
                    hit = ingredient;
                    break;
                }
            }
            if (hit == null) return false;
            left.remove(hit);
        }
        return left.isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingContainer container, RegistryAccess registryAccess) { return result.m_41777_(); }

    @Override
    public boolean m_8004_(int width, int height) { return width * height >= ingredients.size(); }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) { return result; }

    @Override
    public NonNullList<Ingredient> m_7527_() { return ingredients; }

    @Override
    public ResourceLocation m_6423_() { return id; }

    @Override
    public RecipeSerializer<?> m_7707_() { return null; }
}
