/*
 * Validates a lightning damage packet at the head of its handler lambda and cancels unless every
 * check passes. The sender must be non-null and its m_19879_ must equal senderId. Damage must lie
 * within 0 to MAX_CHAIN_DAMAGE, and the knockback's m_82556_ must be exactly zero. The target must
 * resolve from targetId, and C2SGuards must not place it beyond CHAIN_RANGE.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.opposingforce;

import com.wellevo.linggango.linggango_fixes.fixes.security.C2SGuards;
import com.unusualmodding.opposing_force.network.LightningDamagePacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LightningDamagePacket.class, remap = false)
public abstract class LightningDamagePacketGuard {
	private static final float MAX_CHAIN_DAMAGE = 5.0F;
	private static final double CHAIN_RANGE = 32.0;

	@Shadow
	@Final
	private int targetId;
	@Shadow
	@Final
	private int senderId;
	@Shadow
	@Final
	private float damage;
	@Shadow
	@Final
	private Vec3 knockback;

	@Inject(method = "lambda$handle$0", at = @At("HEAD"), cancellable = true, require = 0)
	private void lf$guard(NetworkEvent.Context context, CallbackInfo ci) {
		ServerPlayer player = context.getSender();
		if (player == null) {
			ci.cancel();
			return;
		}
		Entity target = player.m_9236_().m_6815_(this.targetId);
		// The bounds are written as negated comparisons so a NaN damage fails both and cancels;
		// 5.0 passes, 5.01 does not.
		if (this.senderId != player.m_19879_()
			|| !(this.damage >= 0.0F)
			|| !(this.damage <= MAX_CHAIN_DAMAGE)
			|| this.knockback.m_82556_() != 0.0
			|| target == null
			|| C2SGuards.outOfReach(player, target, CHAIN_RANGE)) {
			ci.cancel();
		}
	}
}
