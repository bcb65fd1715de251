package com.wellevo.linggango.linggango_fixes.mixin.fixes.powah;

import com.wellevo.linggango.linggango_fixes.fixes.security.C2SGuards;
import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import owmii.powah.block.ender.AbstractEnderTile;
import owmii.powah.network.packet.NextEnergyConfigPacket;
import owmii.powah.network.packet.NextRedstoneModePacket;
import owmii.powah.network.packet.SetChannelPacket;
import owmii.powah.network.packet.SwitchGenModePacket;

/**
 * Guards for Powah's client-to-server packets. Each one injects at {@code handle} HEAD and cancels the
 * packet when its block position is out of the sending player's reach ({@link C2SGuards#outOfReach}).
 * {@code SetChannelPacket} is additionally cancelled when the target ender block belongs to another player
 * or the requested channel lies outside {@code [0, getMaxChannels())}.
 */
public final class PowahPacketGuards {
    /**
     * Holder for the nested mixins only; never instantiated.
     */
    private PowahPacketGuards() {}

    /** {@code SetChannelPacket}: reach check plus owner and channel-range checks. */
    @Mixin(value = SetChannelPacket.class, remap = false)
    public abstract static class SetChannelMixin {
        @Shadow @Final private BlockPos pos;
        @Shadow @Final private int channel;

        /**
         * With require = 0, a handle method that cannot be found does not stop loading; that
         * packet then simply goes unguarded.
         */
        @Inject(method = "handle", at = @At("HEAD"), cancellable = true, require = 0)
        private void lf$guard(Player player, CallbackInfo ci) {
            // Reach is checked first, so the block at an out-of-reach position is never looked up.
            if (C2SGuards.outOfReach(player, this.pos)) { ci.cancel(); return; }
            // Owner and channel checks apply only when the block is an AbstractEnderTile; any
            // other block gets just the reach check.
            if (player.m_9236_().m_7702_(this.pos) instanceof AbstractEnderTile<?> cell) {
                GameProfile owner = cell.getOwner();
                // A null owner lifts the owner restriction but not the channel range. With
                // getMaxChannels() of 12, channels 0 to 11 pass and 12 or -1 is cancelled.
                if ((owner != null && !player.m_20148_().equals(owner.getId()))
                        || this.channel < 0 || this.channel >= cell.getMaxChannels()) {
                    ci.cancel();
                }
            }
        }
    }

    /** {@code NextEnergyConfigPacket}: reach check. */
    @Mixin(value = NextEnergyConfigPacket.class, remap = false)
    public abstract static class NextEnergyConfigMixin {
        @Shadow @Final private BlockPos pos;

        @Inject(method = "handle", at = @At("HEAD"), cancellable = true, require = 0)
        private void lf$guard(Player player, CallbackInfo ci) {
            if (C2SGuards.outOfReach(player, this.pos)) ci.cancel();
        }
    }

    /** {@code SwitchGenModePacket}: reach check. */
    @Mixin(value = SwitchGenModePacket.class, remap = false)
    public abstract static class SwitchGenModeMixin {
        @Shadow @Final private BlockPos pos;

        @Inject(method = "handle", at = @At("HEAD"), cancellable = true, require = 0)
        private void lf$guard(Player player, CallbackInfo ci) {
            if (C2SGuards.outOfReach(player, this.pos)) ci.cancel();
        }
    }

    /** {@code NextRedstoneModePacket}: reach check. */
    @Mixin(value = NextRedstoneModePacket.class, remap = false)
    public abstract static class NextRedstoneModeMixin {
        @Shadow @Final private BlockPos pos;

        @Inject(method = "handle", at = @At("HEAD"), cancellable = true, require = 0)
        private void lf$guard(Player player, CallbackInfo ci) {
            if (C2SGuards.outOfReach(player, this.pos)) ci.cancel();
        }
    }
}
