package com.wellevo.linggango.linggango_fixes.mixin.fixes.opposingforce;

import com.wellevo.linggango.linggango_fixes.fixes.security.C2SGuards;
import com.unusualmodding.opposing_force.network.ElectricDamageC2SPacket;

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

/**
 * Validates a client-sent electric damage packet before the server applies it.
 * The packet is dropped unless it comes from a player, its {@code senderId}
 * matches that player, {@code damage} lies within [0, {@link #MAX_CHAIN_DAMAGE}],
 * {@code knockback} is a zero vector, and the target entity exists within
 * {@link #CHAIN_RANGE} of the sender.
 */
@Mixin(value
        = ElectricDamageC2SPacket.class, remap = false)
public abstract class ElectricDamagePacketGuard {

    /** Highest damage accepted for a single chain hit. */
    private static final float MAX_CHAIN_DAMAGE = 5F;

    /** Maximum distance from the sender at which a chain target is accepted. */
    private static final double CHAIN_RANGE = 32D;

    @Shadow @Final private int targetId;
    @Shadow @Final private int senderId;
    @Shadow @Final private float damage;
    @Shadow @Final private Vec3 knockback;

    /**
     * Runs at the head of the handler lambda, so a cancel stops the whole body and no damage is
     * applied. With require = 0, a missing target method loads without error and leaves the packet
     * unchecked.
     */
    @Inject(method = "lambda$handle$0", at = @At("HEAD"), cancellable = true, require = 0)
    private void lf$guard(NetworkEvent.Context ctx, CallbackInfo ci) {
        ServerPlayer sender = ctx.getSender();
        // Packets with no sending player are dropped before any lookup.
        if (sender == null) { ci.cancel(); return; }
        Entity target = sender.m_9236_().m_6815_(this.targetId);

        // A NaN damage fails both comparisons and is rejected, as are negatives and anything above
        // 5.
        boolean damageSane = this.damage >= 0F && this.damage <= MAX_CHAIN_DAMAGE;
        // Stops a player from sending a packet in another entity's name.
        boolean senderSane = this.senderId == sender.m_19879_();

        if (!senderSane
                || !damageSane
                // Only zero knockback is let through.
                || this.knockback.m_82556_() != 0D
                // Require the target to exist and be near the sender.
                || (target == null || C2SGuards.outOfReach(sender, target, CHAIN_RANGE))) {
            ci.cancel();
        }
    }
}
