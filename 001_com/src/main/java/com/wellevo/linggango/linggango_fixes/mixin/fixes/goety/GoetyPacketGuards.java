/*
 * Mixins inject at the head of Goety's client-packet handler lambdas and slot-swap helpers, and
 * cancel the call when the sending player's request fails a check, so the original body runs only
 * on requests that pass. Each handler guard takes the sender from the network context, lets the
 * call through if there is none, and resolves the packet's entity id through
 * player.m_9236_().m_6815_. Reach and cooldown tests go to C2SGuards with the shared constants
 * below. The velocity guard also rewrites the packet's fields in place, so the original handler
 * then reads the clamped values.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.goety;

import com.Polarice3.Goety.common.entities.ally.illager.raider.AllyTrampler;
import com.Polarice3.Goety.common.entities.ally.illager.raider.Prisoner;
import com.Polarice3.Goety.common.entities.hostile.Wight;
import com.Polarice3.Goety.common.items.handler.BrewBagItemHandler;
import com.Polarice3.Goety.common.items.handler.FocusBagItemHandler;
import com.Polarice3.Goety.common.network.client.CPrisonerMinePacket;
import com.Polarice3.Goety.common.network.client.CSetDeltaMovement;
import com.Polarice3.Goety.common.network.client.CTargetPlayerPacket;
import com.Polarice3.Goety.common.network.client.CTramplerPacket;
import com.Polarice3.Goety.common.network.client.brew.CThrowBrewKeyPacket;
import com.Polarice3.Goety.common.network.client.focus.CSwapFocusPacket;
import com.Polarice3.Goety.common.network.client.focus.CSwapFocusTwoPacket;
import com.Polarice3.Goety.utils.CuriosFinder;
import com.Polarice3.Goety.utils.TotemFinder;
import com.wellevo.linggango.linggango_fixes.fixes.security.C2SGuards;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server-side checks on Goety's client-to-server packets: the targeted entity
 * must be ridden or within reach, velocities are finite and clamped, and bag
 * slot indices must be in range, before the original handler runs.
 */
public final class GoetyPacketGuards {

    /**
     * Distance passed to C2SGuards.outOfReach by the zero-velocity and prisoner checks.
     */
    private static final double TRACKING_RANGE = 64.0D;
    /**
     * Upper bound on the length of a non-zero velocity vector; longer vectors are scaled down to
     * exactly this length rather than rejected.
     */
    private static final double MAX_RIDER_VELOCITY = 10;
    /**
     * Window passed to C2SGuards.onCooldown for prisoner mining swings.
     */
    private static final int PRISONER_SWING_TICKS = 20;

    /**
     * Only a holder for the nested mixins; never instantiated.
     */
    private GoetyPacketGuards() {
    }

    @Mixin(value = CTargetPlayerPacket.class, remap = false)
    public static abstract class TargetPlayerMixin {

        /**
         * Id of the entity that should target the player; only a Wight (or a
         * non-mob) may be named here.
         */
        @Shadow
        @Final
        private int aggressor;

        /**
         * With require = 0 the mixin still loads if the target lambda is not found, and this guard
         * then does nothing.
         */
        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$guard(Supplier<NetworkEvent.Context> ctx, CTargetPlayerPacket self,
                CallbackInfo ci) {
            ServerPlayer player = ctx.get().getSender();
            // Without a sender no check is made and the handler runs as before.
            if (player == null)
                return;
            Entity aggressor = player.m_9236_().m_6815_(((TargetPlayerMixin) (Object) self).aggressor);
            // Ids that resolve to null or to a non-Mob entity pass; only a Mob that is not a Wight
            // is blocked.
            if (aggressor instanceof Mob && !(aggressor instanceof Wight)) {
                ci.cancel();
            }
        }
    }

    @Mixin(value = CSetDeltaMovement.class, remap = false)
    public static abstract class SetDeltaMovementMixin {

        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$guard(Supplier<NetworkEvent.Context> ctx, CSetDeltaMovement self,
                CallbackInfo ci) {
            ServerPlayer player = ctx.get().getSender();
            if (player == null)
                return;
            Entity entity = player.m_9236_().m_6815_(self.mob);
            if (entity == null)
                return;
            double packetX = self.x;
            double packetY = self.y;
            double packetZ = self.z;
            // NaN or infinite components are rejected before any arithmetic, since they would make
            // the length and scale below meaningless.
            if (!(Double.isFinite(packetX) && Double.isFinite(packetY) && Double.isFinite(packetZ))) {
                ci.cancel();
                return;
            }

            // An all-zero vector needs no riding check; it passes when the entity is within
            // TRACKING_RANGE of the player.
            if (packetX == 0 && packetY == 0 && packetZ == 0) {
                if (C2SGuards.outOfReach(player, entity, TRACKING_RANGE))
                    ci.cancel();
                return;
            }

            // Any non-zero vector is allowed only when the entity is exactly player.m_20202_().
            if (!(player.m_20202_() == entity)) {
                ci.cancel();
                return;
            }

            double length = Math.sqrt(packetX * packetX + packetY * packetY + packetZ * packetZ);
            // Example: (6, 8, 0) has length 10 and is kept; (12, 16, 0) has length 20, scale 0.5,
            // and becomes (6, 8, 0), so the direction is preserved.
            if (length > MAX_RIDER_VELOCITY) {
                double scale = MAX_RIDER_VELOCITY / length;
                self.x = packetX * scale;
                self.y = packetY * scale;
                self.z = packetZ * scale;
            }
        }
    }

    @Mixin(value = CPrisonerMinePacket.class, remap = false)
    public static abstract class PrisonerMineMixin {

        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$guard(Supplier<NetworkEvent.Context> ctx, CPrisonerMinePacket self,
                CallbackInfo ci) {
            ServerPlayer player = ctx.get().getSender();
            if (player == null)
                return;
            Entity mob = player.m_9236_().m_6815_(self.mob);
            // Ids that are not a Prisoner pass; a prisoner swing is blocked if it is not mining,
            // is out of reach, or falls inside the cooldown.
            if (mob instanceof Prisoner prisoner) {
                if (!prisoner.isMining()
                        || C2SGuards.outOfReach(player, prisoner, TRACKING_RANGE)
                        || C2SGuards.onCooldown(prisoner, PRISONER_SWING_TICKS)) {
                    ci.cancel();
                }
            }
        }
    }

    @Mixin(value = CTramplerPacket.class, remap = false)
    public static abstract class TramplerMixin {

        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$guard(Supplier<NetworkEvent.Context> ctx, CTramplerPacket self,
                CallbackInfo ci) {
            ServerPlayer player = ctx.get().getSender();
            if (player == null)
                return;
            Entity mob = player.m_9236_().m_6815_(self.mob);
            // Only an AllyTrampler that is not player.m_20202_() is blocked; every other entity
            // passes.
            if (mob instanceof AllyTrampler trampler && !(player.m_20202_() == trampler)) {
                ci.cancel();
            }
        }
    }

    @Mixin(value = CSwapFocusPacket.class, remap = false)
    public static abstract class SwapFocusMixin {
        @Inject(method = "swapFocus", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$boundSlot(int swapSlot, Player player, CallbackInfo ci) {
            // A null player or negative slot is cancelled before any bag lookup.
            if (player == null || (swapSlot < 0)) {
                ci.cancel();
                return;
            }
            ItemStack itemStack = TotemFinder.findBag(player);
            // The upper bound is checked only when the found bag stack has a positive m_41613_();
            // otherwise just the non-negative check applies.
            if (itemStack.m_41613_() > 0) {
                // Example: a handler with 10 slots accepts 0 to 9 and cancels 10.
                if (swapSlot >= FocusBagItemHandler.get(itemStack).getSlots()) {
                    ci.cancel();
                }
            }
        }
    }

    @Mixin(value = CSwapFocusTwoPacket.class, remap = false)
    public static abstract class SwapFocusTwoMixin {
        @Inject(method = "swapFocus", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$boundSlot(int swapSlot, Player player, CallbackInfo ci) {
            // Here the upper bound is player.m_150109_().m_6643_() instead of a bag's slot count.
            if (player == null || (swapSlot < 0) || swapSlot >= player.m_150109_().m_6643_()) {
                ci.cancel();
            }
        }
    }

    @Mixin(value = CThrowBrewKeyPacket.class, remap = false)
    public static abstract class ThrowBrewMixin {
        @Inject(method = "swapFocus", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$boundSlot(int swapSlot, Player player, CallbackInfo ci) {
            if (player == null || (swapSlot < 0)) {
                ci.cancel();
                return;
            }
            // Same shape as the focus-bag guard, but the bound comes from the brew bag found
            // through CuriosFinder.
            ItemStack itemStack = CuriosFinder.findBrewBag(player);
            if (itemStack.m_41613_() > 0) {
                if (swapSlot >= BrewBagItemHandler.get(itemStack).getSlots()) {
                    ci.cancel();
                }
            }
        }
    }
}
