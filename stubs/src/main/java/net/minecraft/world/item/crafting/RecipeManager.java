// Stand-in for Minecraft's RecipeManager: the loaded recipes by id.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Recipes are kept only by id, with no grouping by recipe type as in the game.
 */
public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();

    /** getRecipes */
    public Collection<Recipe<?>> m_44051_() { return recipes.values(); }

    /** replaceRecipes */
    public void m_44024_(Iterable<Recipe<?>> replacement) {
        Map<ResourceLocation, Recipe<?>> next = new LinkedHashMap<>();
        for (Recipe<?> r : replacement) next.put(r.m_6423_(), r);
        recipes.clear();
        recipes.putAll(next);
    }
}
