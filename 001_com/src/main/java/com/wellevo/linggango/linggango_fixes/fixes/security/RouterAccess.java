package com.wellevo.linggango.linggango_fixes.fixes.security;

import me.desht.modularrouters.block.tile.ModularRouterBlockEntity;
import me.desht.modularrouters.util.MFLocator;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side access checks for Modular Routers' settings packets. Each returns true when the packet
 * should be dropped.
 */
public final class RouterAccess {
    /** Largest settings payload accepted, measured by the length of its text form. */
    private static final int MAX_PAYLOAD = 16384;

    private RouterAccess() {
    }

    /**
     * True unless a router stands at pos within the player's reach and lets the player in.
     */
    public static boolean denied(ServerPlayer player, BlockPos pos) {
        return C2SGuards.outOfReach(player, pos)
                || !(player.m_9236_().m_7702_(pos) instanceof ModularRouterBlockEntity router)
                || !router.isPermitted(player);
    }

    /**
     * A module in a router is checked as its router; a module in the player's hand must be there.
     */
    public static boolean denied(ServerPlayer player, MFLocator locator) {
        if (locator == null) {
            return true;
        }
        if (locator.routerPos != null) {
            return denied(player, locator.routerPos);
        }
        return locator.hand == null || player.m_21120_(locator.hand).m_41619_();
    }

    /** True when the payload's text form is longer than {@link #MAX_PAYLOAD}. */
    public static boolean payloadTooLarge(ServerPlayer player, MFLocator locator, CompoundTag payload) {
        return payload != null && payload.toString().length() > MAX_PAYLOAD;
    }
}
