package com.wellevo.linggango.linggango_tweaks.mixin.minecraft;

import com.wellevo.linggango.linggango_tweaks.tweak.stoneage.StoneAge;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rewrites the plank recipes once registry tags have been updated, at the tail of
 * {@code updateRegistryTags(RegistryAccess)}, and replaces the recipe manager's recipes with the
 * result when a rewrite was produced.
 */
@Mixin(ReloadableServerResources.class)
public abstract class ReloadableServerResourcesAxePlanksMixin {
    /**
     * Injects at TAIL so the rewrite runs only after the tag update in this method has completed.
     */
    @Inject(method = "updateRegistryTags(Lnet/minecraft/core/RegistryAccess;)V", at = @At("TAIL"))
    private void linggango$axePlanks(RegistryAccess registryAccess, CallbackInfo ci) {
        RecipeManager recipeManager = ((ReloadableServerResources) (Object) this).m_206887_();
        List<Recipe<?>> rewrite = StoneAge.rewritePlanks(recipeManager.m_44051_());
        // A null result means nothing was rewritten, and the recipe set is left untouched.
        if (rewrite != null) {
            recipeManager.m_44024_(rewrite);
        }
    }
}
