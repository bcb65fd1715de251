/*
 * Holds five nested mixins that inject at the head of the lambda inside each packet's handle
 * method. Each reads the sender and packet fields and cancels when a value fails its check, which
 * skips the packet's effect entirely. Nothing is clamped or rewritten: a packet either passes
 * through unchanged or is dropped. The outer class only groups the mixins and shares the boot
 * speed limit.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.terracurio;

import com.wellevo.linggango.linggango_fixes.fixes.terracurio.TerraCurioFixes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.confluence.mod.entity.StepStoolEntity;
import org.confluence.mod.item.curio.expert.GravityGlobe;
import org.confluence.mod.item.curio.movement.StepStool;
import org.confluence.mod.network.c2s.FallDistancePacketC2S;
import org.confluence.mod.network.c2s.GravitationPacketC2S;
import org.confluence.mod.network.c2s.PlayerJumpPacketC2S;
import org.confluence.mod.network.c2s.SpeedBootsNBTPacketC2S;
import org.confluence.mod.network.c2s.StepStoolStepPacketC2S;
import org.confluence.mod.util.CuriosUtils;
import org.confluence.mod.util.IEntity;

/**
 * Server-side validation of client-supplied values for five C2S packet
 * handlers: jump velocity, fall distance, step stool steps, boots speed and
 * gravity globe toggling.
 */
public final class TerraCurioPacketGuards {

    /**
     * Never instantiated; only the nested mixin classes are used.
     */
    private TerraCurioPacketGuards() {}

    /** Highest boots speed value accepted from a client. */
    private static final int MAX_BOOT_SPEED = 70;

    // --- PlayerJumpPacketC2S — vertical motion must stay within the player's jump ceiling ---

    @org.spongepowered.asm.mixin.Mixin(value = PlayerJumpPacketC2S.class, remap = false)
    public abstract static class JumpMixin {

        /**
         * The handler takes the same context and message parameters as the targeted lambda,
         * followed by the callback.
         */
        @org.spongepowered.asm.mixin.injection.Inject(
                method = "lambda$handle$0",
                at = @org.spongepowered.asm.mixin.injection.At("HEAD"),
                cancellable = true
        )
        private static void lf$validateJump(
                net.minecraftforge.network.NetworkEvent.Context context,
                PlayerJumpPacketC2S msg,
                org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci
        ) {
            ServerPlayer player = context.getSender();
            // With no sender, nothing is checked and the original lambda runs as it would without
            // this mixin.
            if (player == null) return;

            float dy = msg.motionY();
            // This check must come before the range test, because every comparison with NaN is
            // false and NaN would otherwise pass it.
            if (!Float.isFinite(dy)) {
                ci.cancel();
                return;
            }

            double ceiling = TerraCurioFixes.jumpCeiling(player);
            // The accepted range is symmetric. With a ceiling of 0.5, values from -0.5 to 0.5 pass
            // and 0.6 is dropped. A ceiling of zero or less drops every jump.
            if (ceiling <= 0 || dy > ceiling || dy < -ceiling) {
                ci.cancel();
            }
        }
    }

    // --- FallDistancePacketC2S — reject invalid or under-reported fall distances ---

    @org.spongepowered.asm.mixin.Mixin(value = FallDistancePacketC2S.class, remap = false)
    public abstract static class FallDistanceMixin {

        @org.spongepowered.asm.mixin.injection.Inject(
                method = "lambda$handle$0",
                at = @org.spongepowered.asm.mixin.injection.At("HEAD"),
                cancellable = true
        )
        private static void lf$validateFallDistance(
                net.minecraftforge.network.NetworkEvent.Context context,
                FallDistancePacketC2S msg,
                org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci
        ) {
            ServerPlayer player = context.getSender();
            if (player == null) return;

            float reportedDistance = msg.distance();
            // The reported value may not be lower than the server's current f_19789_ for the
            // player. With 3.0 on the server, a report of 2.0 is dropped, and 5.0 goes on to the
            // next check.
            if (!Float.isFinite(reportedDistance) || reportedDistance < 0f
                    || reportedDistance < player.f_19789_) {
                ci.cancel();
                return;
            }

            // Only players whose gravity is flipped may report their fall distance.
            if (!(player instanceof IEntity mt) || !mt.c$isShouldRot()) {
                ci.cancel();
            }
        }
    }

    // --- StepStoolStepPacketC2S — the slot must hold a step stool and the step must be in range ---

    @org.spongepowered.asm.mixin.Mixin(value = StepStoolStepPacketC2S.class, remap = false)
    public abstract static class StepStoolMixin {

        @org.spongepowered.asm.mixin.injection.Inject(
                method = "lambda$handle$2",
                at = @org.spongepowered.asm.mixin.injection.At("HEAD"),
                cancellable = true
        )
        private static void lf$validateStepStool(
                net.minecraftforge.network.NetworkEvent.Context context,
                StepStoolStepPacketC2S msg,
                org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci
        ) {
            ServerPlayer player = context.getSender();
            if (player == null) return;

            int slotIndex = msg.slot();
            // A negative index is dropped before any curio lookup is attempted.
            if (slotIndex < 0) {
                ci.cancel();
                return;
            }

            // A slot that cannot be resolved becomes an empty stack, which then fails the step
            // stool check.
            ItemStack stack = CuriosUtils.getSlot(player, "accessory", slotIndex)
                    .orElse(ItemStack.f_41583_);
            if (!(stack.m_41720_() instanceof StepStool)) {
                ci.cancel();
                return;
            }

            CompoundTag tag = stack.m_41783_();
            // The stool allows its extraStep count plus one step. With no tag the limit is 1; with
            // extraStep 2, steps 0 through 3 pass.
            int maxSteps = (tag == null ? 0 : tag.m_128451_("extraStep")) + 1;

            int step = msg.step();
            boolean increase = msg.increase();
            if (step < 0 || step > maxSteps) {
                ci.cancel();
                return;
            }

            // Refuse a new first step while the stool entity stored in the tag
            // is still alive.
            if (step == 1 && increase && tag != null) {
                // The tag's id is looked up as an entity in the player's current level. The packet
                // is dropped only if that entity is a StepStoolEntity that is still alive.
                Entity existing = player.m_9236_().m_6815_(tag.m_128451_("id"));
                if (existing instanceof StepStoolEntity && existing.m_6084_()) {
                    ci.cancel();
                }
            }
        }
    }

    // --- SpeedBootsNBTPacketC2S — reject negative slots and speeds outside 0..MAX_BOOT_SPEED ---

    @org.spongepowered.asm.mixin.Mixin(value = SpeedBootsNBTPacketC2S.class, remap = false)
    public abstract static class SpeedBootsMixin {

        @org.spongepowered.asm.mixin.injection.Inject(
                method = "lambda$handle$1",
                at = @org.spongepowered.asm.mixin.injection.At("HEAD"),
                cancellable = true
        )
        private static void lf$clampBootSpeed(
                net.minecraftforge.network.NetworkEvent.Context context,
                SpeedBootsNBTPacketC2S msg,
                org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci
        ) {
            // Only packet fields are read, so no sender check is needed. A value of 70 passes; 71
            // or -1 is dropped, as is any negative slot.
            if (msg.slot() < 0 || msg.value() < 0 || msg.value() > MAX_BOOT_SPEED) {
                ci.cancel();
            }
        }
    }

    // --- GravitationPacketC2S — enabling requires an equipped gravity globe,
    //     disabling is always allowed ---

    @org.spongepowered.asm.mixin.Mixin(value = GravitationPacketC2S.class, remap = false)
    public abstract static class GravitationMixin {

        @org.spongepowered.asm.mixin.injection.Inject(
                method = "lambda$handle$0",
                at = @org.spongepowered.asm.mixin.injection.At("HEAD"),
                cancellable = true
        )
        private static void lf$requireGravityGlobe(
                net.minecraftforge.network.NetworkEvent.Context context,
                GravitationPacketC2S msg,
                org.spongepowered.asm.mixin.injection.callback.CallbackInfo ci
        ) {
            ServerPlayer player = context.getSender();
            // Disabling is never checked, so it is allowed even without a globe; a missing sender
            // also bypasses the check.
            if (player == null || !msg.enable()) return;

            // Enabling is dropped whenever CuriosUtils.noSameCurio returns true for GravityGlobe.
            if (CuriosUtils.noSameCurio(player, GravityGlobe.class)) {
                ci.cancel();
            }
        }
    }
}
