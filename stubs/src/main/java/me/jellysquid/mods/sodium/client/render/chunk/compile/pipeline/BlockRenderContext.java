// Stand-in for Embeddium's BlockRenderContext: only the members this project calls.
package me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Vector3fc;

public class BlockRenderContext {
    public BlockState state() { return null; }
    public BlockGetter world() { return null; }
    public BlockPos pos() { return null; }
    public Vector3fc origin() { return null; }
}
