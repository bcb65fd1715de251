/*
 * Adds a check to the start of the client setup handler in Create's Curios compatibility class so
 * that the handler runs only when the item id create:goggles is registered. If the item registry
 * is not available yet, the check is skipped and the handler runs as usual. The target is marked
 * pseudo, so a missing target class does not fail loading.
 */
package com.wellevo.linggango.createfix.mixin;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.simibubi.create.compat.curios.Curios", remap = false)
public abstract class CreateCuriosGogglesFixMixin {
    @Inject(method = "onClientSetup", at = @At("HEAD"), cancellable = true)
    private static void onClientSetup(FMLClientSetupEvent event, CallbackInfo ci) {
        if (ForgeRegistries.ITEMS == null) return;
        
        ResourceLocation gogglesId = new ResourceLocation("create", "goggles");
        if (!ForgeRegistries.ITEMS.containsKey(gogglesId)) {
            // Cancelling at HEAD skips the whole original handler, so none of its goggles setup
            // runs.
            ci.cancel();
        }
    }
}
