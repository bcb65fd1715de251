// Stand-in for Minecraft's BlockEntity: a block's extra data at a position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class BlockEntity {
    protected final BlockPos f_58858_;

    public BlockEntity(BlockPos pos) { this.f_58858_ = pos; }

    public BlockPos m_58899_() { return f_58858_; }
}
