package com.wellevo.linggango.linggango_fixes.fixes.macabre;

import java.util.List;
import java.util.stream.Stream;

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
        List<BlockPos> leaves = within(broken, REACH).filter(pos -> decays(level.m_8055_(pos))).toList();
        if (leaves.isEmpty()) {
            return;
        }
        // A log within REACH of one of these leaves lies within twice REACH of the broken log.
        List<BlockPos> logs = within(broken, 2 * REACH)
                .filter(pos -> !pos.equals(broken) && level.m_8055_(pos).m_204336_(BlockTags.f_13106_)).toList();
        for (BlockPos leaf : leaves) {
            if (logs.stream().noneMatch(log -> log.m_123333_(leaf) <= REACH)) {
                level.m_46961_(leaf, true);
            }
        }
    }

    /** The positions within steps of center, as immutable positions. */
    private static Stream<BlockPos> within(BlockPos center, int steps) {
        return BlockPos.m_121886_(center.m_123341_() - steps, center.m_123342_() - steps, center.m_123343_() - steps,
                center.m_123341_() + steps, center.m_123342_() + steps, center.m_123343_() + steps)
                .filter(pos -> pos.m_123333_(center) <= steps).map(BlockPos::m_7949_);
    }

    /** Leaves that a player did not place. */
    private static boolean decays(BlockState state) {
        return state.m_204336_(BlockTags.f_13035_)
                && !(state.m_61138_(BlockStateProperties.f_61447_) && state.m_61143_(BlockStateProperties.f_61447_));
    }
}
