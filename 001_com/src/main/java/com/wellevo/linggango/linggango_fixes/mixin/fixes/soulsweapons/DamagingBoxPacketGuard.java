package com.wellevo.linggango.linggango_fixes.mixin.fixes.soulsweapons;

import net.minecraft.server.level.ServerPlayer;
import net.soulsweaponry.networking.packets.C2S.DamagingBoxC2S;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drops every {@code DamagingBoxC2S} packet before the server handles it.
 * {@code require = 0} lets the game keep loading if {@code handlePacket} is no
 * longer present in the target.
 */
@Mixin(value = DamagingBoxC2S.class, remap = false)
public abstract class DamagingBoxPacketGuard {

    /**
     * Cancelling at HEAD means none of the original handler body runs. With require = 0, a missing
     * target only disables this guard instead of failing the load.
     */
    @Inject(method = "handlePacket", at = @At("HEAD"), cancellable = true, require = 0)
    private void lf$dropUnsentPacket(ServerPlayer player, DamagingBoxC2S msg, CallbackInfo ci) {
        ci.cancel();
    }
}
