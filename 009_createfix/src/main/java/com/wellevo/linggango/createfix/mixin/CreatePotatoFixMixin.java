/*
 * Adds a check to the start of Create's item decoration registration so that it runs only when the
 * item id create:potato_cannon exists. If the item registry is not available, the check is skipped
 * and registration proceeds unchanged. The target is marked pseudo, so loading does not fail when
 * that class is absent.
 */
package com.wellevo.linggango.createfix.mixin;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.simibubi.create.foundation.events.ClientEvents$ModBusEvents", remap = false)
public abstract class CreatePotatoFixMixin {
    @Inject(method = "registerItemDecorations", at = @At("HEAD"), cancellable = true)
    private static void onRegisterItemDecorations(RegisterItemDecorationsEvent event, CallbackInfo ci) {
        if (ForgeRegistries.ITEMS == null) return;

        ResourceLocation cannonId = new ResourceLocation("create", "potato_cannon");
        if (!ForgeRegistries.ITEMS.containsKey(cannonId)) {
            // Cancelling at HEAD skips every decoration the original method would register, not
            // just the cannon's.
            ci.cancel();
        }
    }
}
