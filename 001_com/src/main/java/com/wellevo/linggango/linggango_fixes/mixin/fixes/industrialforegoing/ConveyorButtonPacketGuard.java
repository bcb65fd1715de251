/*
 * Cancels Industrial Foregoing's conveyor button packet handling on the server when the packet has
 * no sending player, or when C2SGuards judges the packet's block position out of that player's
 * reach.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.industrialforegoing;

import com.buuz135.industrial.proxy.network.ConveyorButtonInteractMessage;
import com.wellevo.linggango.linggango_fixes.fixes.security.C2SGuards;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ConveyorButtonInteractMessage.class, remap = false)
public abstract class ConveyorButtonPacketGuard {

    @Shadow private BlockPos pos;

    /**
     * Injects at the head of the handler lambda, so a cancel skips the whole interaction; require
     * = 0 lets the game load even if no lambda with that name exists.
     */
    @Inject(method = "lambda$handleMessage$0", at = @At("HEAD"), cancellable = true, require = 0)
    private void lf$guard(NetworkEvent.Context context, CallbackInfo ci) {
        ServerPlayer player = context.getSender();
        if (player == null || C2SGuards.outOfReach(player, this.pos)) {
            ci.cancel();
        }
    }
}
