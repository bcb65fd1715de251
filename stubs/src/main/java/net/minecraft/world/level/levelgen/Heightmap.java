// Stand-in for Minecraft's Heightmap: which block states each heightmap type stops at.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(state -> !state.m_60795_()),
        WORLD_SURFACE(state -> !state.m_60795_()),
        OCEAN_FLOOR_WG(BlockState::m_280555_),
        OCEAN_FLOOR(BlockState::m_280555_),
        /**
         * Both stop at any non-air block here, unlike Minecraft, which needs a motion-blocking
         * block or fluid and skips leaves for the second.
         */
        MOTION_BLOCKING(state -> !state.m_60795_()),
        MOTION_BLOCKING_NO_LEAVES(state -> !state.m_60795_());

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) { this.isOpaque = isOpaque; }

        public Predicate<BlockState> m_64299_() { return isOpaque; }
    }
}
