package com.wellevo.linggango.linggango_tweaks.tweak.stoneage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;

/** Stone-age crafting: planks are cut from a log with an axe instead of by hand. */
public final class StoneAge {
    private StoneAge() {
    }

    /**
     * The recipes with every hand plank recipe (one shapeless ingredient giving items tagged
     * {@code minecraft:planks}) turned into an {@link AxePlankRecipe} under the same id and result;
     * null when there was none to turn, so the recipe set stays as it is.
     */
    public static List<Recipe<?>> rewritePlanks(Collection<Recipe<?>> recipes) {
        List<Recipe<?>> out = new ArrayList<>(recipes.size());
        boolean changed = false;
        for (Recipe<?> recipe : recipes) {
            if (recipe instanceof ShapelessRecipe shapeless && shapeless.m_7527_().size() == 1) {
                // A shapeless recipe's result does not depend on the registries it is given.
                ItemStack result = shapeless.m_8043_(null);
                if (result.m_204117_(ItemTags.f_13168_)) {
                    Ingredient log = shapeless.m_7527_().get(0);
                    out.add(new AxePlankRecipe(shapeless.m_6423_(), log, result.m_41777_()));
                    changed = true;
                    continue;
                }
            }
            out.add(recipe);
        }
        return changed ? out : null;
    }
}
