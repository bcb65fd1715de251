package com.wellevo.linggango.linggango_fixes.fixes.security;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-side checks shared by the client-to-server packet guards. Each returns true when the packet
 * should be dropped.
 */
public final class C2SGuards {
    /**
     * Slack added to the player's block reach, so a click at the edge of reach is still accepted
     * despite the latency between client and server positions.
     */
    private static final double REACH_PADDING = 1.0D;

    /** Tick of the last accepted action per entity; weak keys, so removed entities are dropped. */
    private static final Map<Entity, Integer> LAST_ACTION = new WeakHashMap<>();

    private C2SGuards() {
    }

    /**
     * True when the block's centre is farther from the player's eyes than the player's block reach
     * plus {@link #REACH_PADDING}, or when there is no position.
     */
    public static boolean outOfReach(Player player, BlockPos pos) {
        if (pos == null) {
            return true;
        }
        double reach = player.m_21133_(ForgeMod.BLOCK_REACH.get()) + REACH_PADDING;
        Vec3 eyes = new Vec3(player.m_20185_(), player.m_20188_(), player.m_20189_());
        return eyes.m_82546_(Vec3.m_82512_(pos)).m_82556_() > reach * reach;
    }

    /** True when the entity is missing, in another level, or farther from the player than range. */
    public static boolean outOfReach(Player player, Entity entity, double range) {
        return entity == null || entity.m_9236_() != player.m_9236_() || player.m_20270_(entity) > range;
    }

    /**
     * True when the entity already had an action accepted less than ticks ago, by its own tick
     * counter. An accepted action starts a new cooldown; a refused one does not.
     */
    public static synchronized boolean onCooldown(Entity entity, int ticks) {
        Integer last = LAST_ACTION.get(entity);
        int now = entity.f_19797_;
        if (last != null && now >= last && now - last < ticks) {
            return true;
        }
        LAST_ACTION.put(entity, now);
        return false;
    }

    /**
     * True when the packet was received on the server, that is, a client sent a packet that only
     * the server may send.
     */
    public static boolean fromClient(Supplier<NetworkEvent.Context> context) {
        return context.get().getDirection() == NetworkDirection.PLAY_TO_SERVER;
    }
}
