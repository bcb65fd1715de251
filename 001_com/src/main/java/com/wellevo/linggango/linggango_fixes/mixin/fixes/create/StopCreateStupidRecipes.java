/*
 * Wraps each addRecipes call made in registerRecipes, drops the call for four recipe types, and
 * forwards every other call unchanged, so JEI receives no recipes from the dropped calls.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.create;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeRegistration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(
    targets = "com.simibubi.create.compat.jei.category.CreateRecipeCategory",
    remap = false
)
public class StopCreateStupidRecipes {
    @SuppressWarnings("unchecked")
    @Redirect(
        method = "registerRecipes",
        at = @At(
            value = "INVOKE",
            target = "Lmezz/jei/api/registration/IRecipeRegistration;addRecipes(Lmezz/jei/api/recipe/RecipeType;Ljava/util/List;)V"
        )
    )
    private <T> void linggango_fixes$redirectAddRecipes(IRecipeRegistration instance, RecipeType<T> recipeType, List<T> recipes) {
        String path = recipeType.getUid().m_135815_();
        // The match is exact and case-sensitive on the string from m_135815_; a path such as
        // automatic_shaped returns before addRecipes.
        if (path.equals("automatic_shaped") || path.equals("automatic_shapeless") || path.equals("automatic_packing") || path.equals("automatic_brewing")) {
            return;
        }
        instance.addRecipes(recipeType, recipes);
    }
}
