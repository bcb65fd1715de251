/*
 * Three mixins on router, filter and module settings messages run at the head of each handler and
 * cancel it when RouterAccess reports that the sending player may not act on the addressed router
 * or module. Router settings are checked by block position, and filter and module settings by
 * MFLocator. Module settings also reject payloads that RouterAccess judges too large.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.modularrouters;

import com.wellevo.linggango.linggango_fixes.fixes.security.RouterAccess;

import java.util.function.Supplier;

import me.desht.modularrouters.network.FilterSettingsMessage;
import me.desht.modularrouters.network.ModuleSettingsMessage;
import me.desht.modularrouters.network.RouterSettingsMessage;
import me.desht.modularrouters.util.MFLocator;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Holder only; the private constructor prevents instantiation while the nested classes carry the
 * mixins.
 */
public final class RouterPacketGuards {
	private RouterPacketGuards() {
	}

	@Mixin(value = RouterSettingsMessage.class, remap = false)
	public static abstract class RouterSettingsMixin {
		@Shadow
		@Final
		private BlockPos pos;

		@Inject(method = "lambda$handle$1", at = @At("HEAD"), cancellable = true, require = 0)
		private void lf$guard(Supplier<NetworkEvent.Context> ctx, CallbackInfo ci) {
			// A null sender skips the check, so the original handler still runs.
			ServerPlayer player = ctx.get().getSender();
			if (player != null && RouterAccess.denied(player, this.pos)) {
				ci.cancel();
			}
		}
	}

	@Mixin(value = FilterSettingsMessage.class, remap = false)
	public static abstract class FilterSettingsMixin {
		@Shadow
		@Final
		private MFLocator locator;

		@Inject(method = "processPacket", at = @At("HEAD"), cancellable = true, require = 0)
		private void lf$guard(ServerPlayer player, CallbackInfo ci) {
			// The player arrives as a parameter rather than from the context.
			if (RouterAccess.denied(player, this.locator)) {
				ci.cancel();
			}
		}
	}

	@Mixin(value = ModuleSettingsMessage.class, remap = false)
	public static abstract class ModuleSettingsMixin {
		@Shadow
		@Final
		private MFLocator locator;

		@Shadow
		@Final
		private CompoundTag payload;

		@Inject(method = "lambda$handle$1", at = @At("HEAD"), cancellable = true, require = 0)
		private void lf$guard(Supplier<NetworkEvent.Context> ctx, CallbackInfo ci) {
			ServerPlayer player = ctx.get().getSender();
			// The || short-circuits, so payloadTooLarge is consulted only when access is not
			// already denied; either result cancels.
			if (player != null && (RouterAccess.denied(player, this.locator)
				|| RouterAccess.payloadTooLarge(player, this.locator, this.payload))) {
				ci.cancel();
			}
		}
	}
}
