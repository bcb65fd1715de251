/*
 * Server-side guards that stop Hexerei packet handlers from running when the sender or the
 * packet's contents fail a check. Each nested mixin injects at the HEAD of a handler lambda, and
 * `ci.cancel()` skips the rest of that lambda. Five server-to-client packets are dropped outright
 * whenever `C2SGuards.fromClient` reports the context came from a client. The other guards cast
 * the packet to their mixin class, read its fields through `@Shadow`, and compare them with the
 * sender. A null sender makes those guards return without cancelling. The only shared value is the
 * constant `PET_RANGE`.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.hexerei;

import com.wellevo.linggango.linggango_fixes.fixes.security.C2SGuards;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.joefoxe.hexerei.client.renderer.entity.custom.CrowEntity;
import net.joefoxe.hexerei.client.renderer.entity.custom.OwlEntity;
import net.joefoxe.hexerei.tileentity.MixingCauldronTile;
import net.joefoxe.hexerei.util.message.BroomSyncPacket;
import net.joefoxe.hexerei.util.message.CrowFluteClearCrowListToServer;
import net.joefoxe.hexerei.util.message.CrowFluteClearCrowPerchToServer;
import net.joefoxe.hexerei.util.message.CrowFluteCommandModeSyncToServer;
import net.joefoxe.hexerei.util.message.CrowFluteCommandSyncToServer;
import net.joefoxe.hexerei.util.message.CrowFluteHelpCommandSyncToServer;
import net.joefoxe.hexerei.util.message.CrowSyncCommandToServer;
import net.joefoxe.hexerei.util.message.DrainCauldronToServer;
import net.joefoxe.hexerei.util.message.EntitySyncAdditionalDataPacket;
import net.joefoxe.hexerei.util.message.EntitySyncPacket;
import net.joefoxe.hexerei.util.message.OwlSyncInvPacket;
import net.joefoxe.hexerei.util.message.RecipeToServer;
import net.joefoxe.hexerei.util.message.SendOwlCourierPacket;
import net.joefoxe.hexerei.util.message.TESyncPacket;
import net.joefoxe.hexerei.util.message.UpdateOwlCourierDepotNamePacket;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server-side guards for Hexerei packets.
 *
 * <p>Each mixin targets the static packet handler lambda and cancels via
 * {@code ci.cancel()} HEAD injection when the sender fails ownership / range / proximity checks.
 * {@code require=0} so a Hexerei update that renames the lambda degrades the guard to a no-op
 * rather than failing to apply.
 */
public final class HexereiPacketGuards {

    /** Max distance (blocks) for pet-command packets. */
    private static final double PET_RANGE = 16.0;

    /**
     * The outer class only groups the nested mixins, so it is never instantiated.
     */
    private HexereiPacketGuards() {}

    // ---------------- server-to-client packets, dropped when sent by a client ----------------

    @Mixin(value = TESyncPacket.class, remap = false)
    public static abstract class TESyncMixin {
        /**
         * The injector takes the lambda's own parameters in order (`ctx`, `packet`) followed by
         * `CallbackInfo`, as Mixin requires for a HEAD inject into a static method.
         */
        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$dropFromClient(Supplier<NetworkEvent.Context> ctx,
                                              TESyncPacket packet, CallbackInfo ci) {
            // When `fromClient` is false the handler runs unchanged, so these packets still work
            // when they arrive on the client.
            if (C2SGuards.fromClient(ctx)) ci.cancel();
        }
    }

    /**
     * Same drop-when-sent-by-a-client pattern as `TESyncMixin`, applied to `EntitySyncPacket`.
     */
    @Mixin(value = EntitySyncPacket.class, remap = false)
    public static abstract class EntitySyncMixin {
        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$dropFromClient(Supplier<NetworkEvent.Context> ctx,
                                              EntitySyncPacket packet, CallbackInfo ci) {
            if (C2SGuards.fromClient(ctx)) ci.cancel();
        }
    }

    /**
     * Same drop-when-sent-by-a-client pattern, applied to `EntitySyncAdditionalDataPacket`.
     */
    @Mixin(value = EntitySyncAdditionalDataPacket.class, remap = false)
    public static abstract class EntitySyncAdditionalDataMixin {
        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$dropFromClient(Supplier<NetworkEvent.Context> ctx,
                                              EntitySyncAdditionalDataPacket packet, CallbackInfo ci) {
            if (C2SGuards.fromClient(ctx)) ci.cancel();
        }
    }

    /**
     * Same drop-when-sent-by-a-client pattern, applied to `BroomSyncPacket`.
     */
    @Mixin(value = BroomSyncPacket.class, remap = false)
    public static abstract class BroomSyncMixin {
        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$dropFromClient(Supplier<NetworkEvent.Context> ctx,
                                              BroomSyncPacket packet, CallbackInfo ci) {
            if (C2SGuards.fromClient(ctx)) ci.cancel();
        }
    }

    /**
     * Same drop-when-sent-by-a-client pattern, applied to `OwlSyncInvPacket`.
     */
    @Mixin(value = OwlSyncInvPacket.class, remap = false)
    public static abstract class OwlSyncInvMixin {
        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$dropFromClient(Supplier<NetworkEvent.Context> ctx,
                                              OwlSyncInvPacket packet, CallbackInfo ci) {
            if (C2SGuards.fromClient(ctx)) ci.cancel();
        }
    }

    // ---------------- cauldron ----------------

    @Mixin(value = RecipeToServer.class, remap = false)
    public static abstract class RecipeMixin {
        @Shadow private List<ItemStack> stacks;
        @Shadow private BlockPos pos;
        @Shadow private UUID uuid;

        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$guard(Supplier<NetworkEvent.Context> ctx,
                                     RecipeToServer packet, CallbackInfo ci) {
            // With no sender player attached, the guard returns without cancelling, so the
            // original handler runs unchecked.
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // The cast goes through `Object` because the compiler sees `RecipeToServer` and
            // `RecipeMixin` as unrelated types. At runtime the mixin is merged into the packet
            // class, so the cast succeeds. The checks that follow short-circuit in order: a sender
            // mismatch or out-of-reach `pos` cancels before any block lookup. `cauldron` is only
            // bound when `m_7702_` at `pos` is a `MixingCauldronTile`. For example, 12 stacks
            // against an `m_6643_` of 10 cancels.
            RecipeMixin self = (RecipeMixin) (Object) packet;
            // sender identity, range, target block and stack count
            if (!player.m_20148_().equals(self.uuid)
                    || C2SGuards.outOfReach(player, self.pos)
                    || !(player.m_9236_().m_7702_(self.pos) instanceof MixingCauldronTile cauldron)
                    || self.stacks.size() > cauldron.m_6643_())
                ci.cancel();
        }
    }

    @Mixin(value = DrainCauldronToServer.class, remap = false)
    public static abstract class DrainCauldronMixin {
        /**
         * A package-private shadow, read after casting the packet to `DrainCauldronMixin`.
         */
        @Shadow BlockPos cauldronPos;

        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$guard(Supplier<NetworkEvent.Context> ctx,
                                     DrainCauldronToServer packet, CallbackInfo ci) {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            DrainCauldronMixin self = (DrainCauldronMixin) (Object) packet;
            // Only the distance check on `cauldronPos` applies here. No identity or block-type
            // test is made before the drain handler runs.
            if (C2SGuards.outOfReach(player, self.cauldronPos)) ci.cancel();
        }
    }

    // ---------------- pet commands (sourceId entity-id path) ----------------

    @Mixin(value = CrowSyncCommandToServer.class, remap = false)
    public static abstract class CrowCommandMixin {
        /**
         * `sourceId` is an int looked up with `m_6815_` in the sender's own level, so an entity in
         * another level is not found.
         */
        @Shadow int sourceId;

        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$guard(Supplier<NetworkEvent.Context> ctx,
                                     CrowSyncCommandToServer packet, CallbackInfo ci) {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            CrowCommandMixin self = (CrowCommandMixin) (Object) packet;
            // The `instanceof` test comes first so `crow` is bound before `m_21830_(player)` and
            // the range check use it. A missing entity or a non-crow cancels. A crow for which
            // `m_21830_` is false, or which `outOfReach` places beyond `PET_RANGE` (16 blocks),
            // also cancels.
            if (!(player.m_9236_().m_6815_(self.sourceId) instanceof CrowEntity crow)
                    || !crow.m_21830_(player) || C2SGuards.outOfReach(player, crow, PET_RANGE))
                ci.cancel();
        }
    }

    @Mixin(value = SendOwlCourierPacket.class, remap = false)
    public static abstract class SendOwlCourierMixin {
        /**
         * Read after casting the packet, then resolved through `m_6815_` in the sender's level.
         */
        @Shadow int sourceId;

        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$guard(Supplier<NetworkEvent.Context> ctx,
                                     SendOwlCourierPacket packet, CallbackInfo ci) {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            SendOwlCourierMixin self = (SendOwlCourierMixin) (Object) packet;
            // Same three-step test as the crow command: the entity must be an `OwlEntity`,
            // `m_21830_(player)` must hold, and it must not be out of reach within `PET_RANGE`.
            if (!(player.m_9236_().m_6815_(self.sourceId) instanceof OwlEntity owl)
                    || !owl.m_21830_(player) || C2SGuards.outOfReach(player, owl, PET_RANGE))
                ci.cancel();
        }
    }

    // ---------------- owl depot name ----------------

    @Mixin(value = UpdateOwlCourierDepotNamePacket.class, remap = false)
    public static abstract class DepotNameMixin {
        @Shadow GlobalPos pos;

        /**
         * This packet's handler is `lambda$consume$1`, not `$0`. If that lambda is renamed,
         * `require = 0` lets the guard silently stop applying.
         */
        @Inject(method = "lambda$consume$1", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$guard(Supplier<NetworkEvent.Context> ctx,
                                     UpdateOwlCourierDepotNamePacket packet, CallbackInfo ci) {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // First, the `m_122640_` part of `pos` must equal the sender level's `m_46472_` value.
            // Then the `m_122646_` position of `pos` must pass `outOfReach`. Either failure
            // cancels.
            DepotNameMixin self = (DepotNameMixin) (Object) packet;
            // depot must be in the sender's dimension and within reach
            if (!self.pos.m_122640_().equals(player.m_9236_().m_46472_())
                    || C2SGuards.outOfReach(player, self.pos.m_122646_()))
                ci.cancel();
        }
    }

    // ---------------- crow flute (sender must match the packet's entity UUID) ----------------

    @Mixin(value = CrowFluteClearCrowListToServer.class, remap = false)
    public static abstract class FluteClearListMixin {
        /**
         * `entityId` is the UUID the packet carries and is compared directly with the sender's own
         * value.
         */
        @Shadow UUID entityId;

        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$guard(Supplier<NetworkEvent.Context> ctx,
                                     CrowFluteClearCrowListToServer packet, CallbackInfo ci) {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // Cancels unless the sender's `m_20148_` value equals `entityId`. `equals` is called
            // on the sender's value, so a null `entityId` cancels rather than throwing.
            if (!player.m_20148_().equals(((FluteClearListMixin) (Object) packet).entityId)) ci.cancel();
        }
    }

    @Mixin(value = CrowFluteClearCrowPerchToServer.class, remap = false)
    public static abstract class FluteClearPerchMixin {
        /**
         * Shadow of the packet's UUID, checked against the sender as in `FluteClearListMixin`.
         */
        @Shadow UUID entityId;

        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$guard(Supplier<NetworkEvent.Context> ctx,
                                     CrowFluteClearCrowPerchToServer packet, CallbackInfo ci) {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // Same sender-equals-`entityId` rule as the clear-list guard.
            if (!player.m_20148_().equals(((FluteClearPerchMixin) (Object) packet).entityId)) ci.cancel();
        }
    }

    @Mixin(value = CrowFluteCommandModeSyncToServer.class, remap = false)
    public static abstract class FluteCommandModeMixin {
        /**
         * Shadow of the packet's UUID, checked against the sender as in `FluteClearListMixin`.
         */
        @Shadow UUID entityId;

        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$guard(Supplier<NetworkEvent.Context> ctx,
                                     CrowFluteCommandModeSyncToServer packet, CallbackInfo ci) {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // Same sender-equals-`entityId` rule, applied before the command-mode handler runs.
            if (!player.m_20148_().equals(((FluteCommandModeMixin) (Object) packet).entityId)) ci.cancel();
        }
    }

    @Mixin(value = CrowFluteCommandSyncToServer.class, remap = false)
    public static abstract class FluteCommandMixin {
        /**
         * Shadow of the packet's UUID, checked against the sender as in `FluteClearListMixin`.
         */
        @Shadow UUID entityId;

        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$guard(Supplier<NetworkEvent.Context> ctx,
                                     CrowFluteCommandSyncToServer packet, CallbackInfo ci) {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // Same sender-equals-`entityId` rule, applied before the command handler runs.
            if (!player.m_20148_().equals(((FluteCommandMixin) (Object) packet).entityId)) ci.cancel();
        }
    }

    @Mixin(value = CrowFluteHelpCommandSyncToServer.class, remap = false)
    public static abstract class FluteHelpCommandMixin {
        /**
         * Shadow of the packet's UUID, checked against the sender as in `FluteClearListMixin`.
         */
        @Shadow UUID entityId;

        @Inject(method = "lambda$consume$0", at = @At("HEAD"), cancellable = true, require = 0)
        private static void lf$guard(Supplier<NetworkEvent.Context> ctx,
                                     CrowFluteHelpCommandSyncToServer packet, CallbackInfo ci) {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // Same sender-equals-`entityId` rule, applied before the help-command handler runs.
            if (!player.m_20148_().equals(((FluteHelpCommandMixin) (Object) packet).entityId)) ci.cancel();
        }
    }
}
