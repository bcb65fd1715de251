// Stand-in for Minecraft's BlockColors: only the members this project calls.
package net.minecraft.client.color.block;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    public int m_92577_(BlockState blockState, ClientLevel clientLevel, BlockPos.MutableBlockPos mutableBlockPos, int i) { return 0; }
}
