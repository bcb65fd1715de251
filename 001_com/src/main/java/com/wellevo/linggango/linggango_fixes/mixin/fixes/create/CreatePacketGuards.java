/*
 * Each nested class is a mixin that injects at the head of a synthetic lambda in a Create packet's
 * handle method, reads packet fields through @Shadow, and cancels the callback so the lambda body
 * is skipped. The arm and ejector guards leave the reach rule to C2SGuards.outOfReach, while the
 * schematic and train guards decide inline. Every guard lets the packet through unchanged when the
 * context has no sending player.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.create;

import com.wellevo.linggango.linggango_fixes.fixes.security.C2SGuards;
import com.simibubi.create.Create;
import com.simibubi.create.content.kinetics.mechanicalArm.ArmPlacementPacket;
import com.simibubi.create.content.logistics.depot.EjectorPlacementPacket;
import com.simibubi.create.content.schematics.packet.InstantSchematicPacket;
import com.simibubi.create.content.trains.TrainHUDUpdatePacket;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server-side checks for client-to-server Create packets:
 * <p>
 * - {@code InstantSchematicPacket}: the schematic bounds must be between 1 and
 * {@link #MAX_SCHEMATIC_SIZE} on every axis, and its origin within
 * {@link #MAX_SCHEMATIC_DISTANCE} of the player.
 * - {@code ArmPlacementPacket} / {@code EjectorPlacementPacket}: the target
 * position must be within the player's reach.
 * - {@code TrainHUDUpdatePacket}: only a player controlling the train may set
 * its throttle, and only to a value in [0, 1].
 * <p>
 * Rejected packets are cancelled.
 */
public final class CreatePacketGuards {

	/**
	 * Inclusive upper bound on each bounds component: 256 passes, 257 is cancelled.
	 */
	private static final int MAX_SCHEMATIC_SIZE = 256;
	private static final double MAX_SCHEMATIC_DISTANCE = 256d;

	private CreatePacketGuards() {}

	@Mixin(value = InstantSchematicPacket.class, remap = false)
	public static abstract class InstantSchematicMixin {

		@Shadow private BlockPos origin;
		@Shadow private BlockPos bounds;

		/**
		 * The target is matched by its synthetic lambda name; with require = 0 the injection is
		 * silently skipped when no such method exists.
		 */
		@Inject(method = "lambda$handle$0", at = @At("HEAD"), cancellable = true, require = 0)
		private void lf$guard(NetworkEvent.Context context, CallbackInfo ci) {
			ServerPlayer player = context.getSender();
			if (player == null)
				return;
			BlockPos size = bounds;
			// One component below 1 or above the limit cancels, for example (0, 5, 5) or (300, 1,
			// 1). Only a size that passes goes on to the distance test, where m_20238_'s result
			// for the origin is compared with 256 × 256 = 65536.
			if (size.m_123341_() < 1 || size.m_123342_() < 1 || size.m_123343_() < 1
				|| size.m_123341_() > MAX_SCHEMATIC_SIZE || size.m_123342_() > MAX_SCHEMATIC_SIZE
				|| size.m_123343_() > MAX_SCHEMATIC_SIZE)
				ci.cancel();
			else if (player.m_20238_(Vec3.m_82512_(origin)) > MAX_SCHEMATIC_DISTANCE * MAX_SCHEMATIC_DISTANCE)
				ci.cancel();
		}
	}

	@Mixin(value = ArmPlacementPacket.class, remap = false)
	public static abstract class ArmPlacementMixin {

		@Shadow private BlockPos pos;

		@Inject(method = "lambda$handle$1", at = @At("HEAD"), cancellable = true, require = 0)
		private void lf$guard(NetworkEvent.Context context, CallbackInfo ci) {
			ServerPlayer player = context.getSender();
			if (player != null && C2SGuards.outOfReach(player, pos))
				ci.cancel();
		}
	}

	@Mixin(value = EjectorPlacementPacket.class, remap = false)
	public static abstract class EjectorPlacementMixin {

		@Shadow private BlockPos pos;

		@Inject(method = "lambda$handle$0", at = @At("HEAD"), cancellable = true, require = 0)
		private void lf$guard(NetworkEvent.Context context, CallbackInfo ci) {
			ServerPlayer player = context.getSender();
			if (player != null && C2SGuards.outOfReach(player, pos))
				ci.cancel();
		}
	}

	@Mixin(value = TrainHUDUpdatePacket.class, remap = false)
	public static abstract class TrainHudMixin {

		@Shadow UUID trainId;
		@Shadow Double throttle;

		@Inject(method = "lambda$handle$0", at = @At("HEAD"), cancellable = true, require = 0)
		private void lf$guard(NetworkEvent.Context context, CallbackInfo ci) {
			ServerPlayer player = context.getSender();
			// A missing throttle, and below that an unknown trainId, let the packet proceed
			// without any ownership or range check.
			if (player == null || throttle == null)
				return;
			Train train = Create.RAILWAYS.sided(player.m_9236_()).trains.get(trainId);
			if (train == null)
				return;
			// Stays false unless some carriage entity is controlled by the sender. The final test
			// also cancels throttles outside [0, 1], including NaN, which fails both comparisons.
			boolean controlling = false;
			// Carriages with no available entity are skipped, and the loop stops at the first one
			// whose controlling player's UUID equals the sender's.
			for (Carriage carriage : train.carriages) {
				CarriageContraptionEntity entity = carriage.anyAvailableEntity();
				if (entity != null && entity.getControllingPlayer().filter(player.m_20148_()::equals).isPresent()) {
					controlling = true;
					break;
				}
			}
			// only the controlling player may set the throttle, and only within [0,1]
			if (!controlling || !(throttle >= 0f && throttle <= 1f))
				ci.cancel();
		}
	}
}
