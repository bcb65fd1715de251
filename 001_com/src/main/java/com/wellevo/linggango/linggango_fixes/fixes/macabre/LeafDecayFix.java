package com.wellevo.linggango.linggango_fixes.fixes.macabre;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Leaf decay when a log is broken. Leaves decay by themselves only on their own random ticks, which
 * leaves of some mods never get, so a felled tree's canopy can float for good. When a player breaks
 * a log on the server, every leaves block within six steps of it that a player did not place and
 * that has no other log within six steps is broken with its drops.
 */
public final class LeafDecayFix {
    /** Steps from a log within which leaves stay, as vanilla's decay distance allows. */
    private static final int REACH = 6;

    private LeafDecayFix() {
    }

    public static void register(IEventBus bus) {
        bus.addListener(EventPriority.LOWEST, false, BlockEvent.BreakEvent.class, LeafDecayFix::onBreak);
    }

    private static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof Level level) || level.m_5776_() || !event.getState().m_204336_(BlockTags.f_13106_)) {
            return;
        }
        BlockPos broken = event.getPos();
        List<BlockPos> logs = new ArrayList<>();
        List<BlockPos> leaves = new ArrayList<>();
        // Leaves within REACH of the broken log may have lost their support; a log within REACH of
        // one of them lies within twice REACH of the broken log.
        for (int dx = -2 * REACH; dx <= 2 * REACH; dx++) {
            for (int dy = -2 * REACH; dy <= 2 * REACH; dy++) {
                for (int dz = -2 * REACH; dz <= 2 * REACH; dz++) {
                    int steps = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                    if (steps == 0 || steps > 2 * REACH) {
                        continue;
                    }
                    BlockPos pos = broken.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_204336_(BlockTags.f_13106_)) {
                        logs.add(pos);
                    } else if (steps <= REACH && decays(state)) {
                        leaves.add(pos);
                    }
                }
            }
        }
        for (BlockPos leaf : leaves) {
            if (logs.stream().noneMatch(log -> log.m_123333_(leaf) <= REACH)) {
                level.m_46961_(leaf, true);
            }
        }
    }

    /** Leaves that a player did not place. */
    private static boolean decays(BlockState state) {
        return state.m_204336_(BlockTags.f_13035_)
                && !(state.m_61138_(BlockStateProperties.f_61447_) && state.m_61143_(BlockStateProperties.f_61447_));
    }
}
