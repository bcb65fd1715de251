// Stand-in for the Modular Routers mod's ModularRouterBlockEntity: a router and who may use it.
package me.desht.modularrouters.block.tile;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ModularRouterBlockEntity extends BlockEntity {
    private final Set<UUID> permitted = new HashSet<>();

    public ModularRouterBlockEntity(BlockPos pos) { super(pos); }

    /** With no security upgrade (no one listed) every player may use the router. */
    public boolean isPermitted(Player player) { return permitted.isEmpty() || permitted.contains(player.m_20148_()); }

    public Set<UUID> permitted() { return permitted; }
}
