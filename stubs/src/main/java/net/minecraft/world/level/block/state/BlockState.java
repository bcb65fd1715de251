// Stand-in for Minecraft's BlockState: a block's state, answering from its block.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block m_60734_() { return block; }

    public boolean m_60713_(Block other) { return block == other; }

    public boolean m_204336_(TagKey<Block> tag) { return block.tags().contains(tag); }

    public boolean m_60795_() { return block instanceof AirBlock; }

    /** isSolid. */
    public boolean m_280555_() { return block.solid(); }

    public FluidState m_60819_() { return block instanceof LiquidBlock liquid ? liquid.fluid().m_76145_() : Fluids.f_76191_.m_76145_(); }

    public boolean m_60783_(LevelReader level, BlockPos pos, Direction face) { return block.solid(); }

    /** hasBlockEntity. */
    public boolean m_155947_() { return false; }

    /** getDestroySpeed: the block's hardness. */
    public float m_60800_(BlockGetter level, BlockPos pos) { return m_60734_().destroyTime(); }
}
