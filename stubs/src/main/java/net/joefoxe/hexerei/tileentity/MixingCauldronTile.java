// Stand-in for the Hexerei mod's MixingCauldronTile: a cauldron with item slots.
package net.joefoxe.hexerei.tileentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class MixingCauldronTile extends BlockEntity {
    private final int size;

    public MixingCauldronTile(BlockPos pos, int size) {
        super(pos);
        this.size = size;
    }

    public int m_6643_() { return size; }
}
