package com.wellevo.linggango.linggango_fixes.mixin.structure;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** The noise chunk's state at its current block, for Columns' surface and floor scan. */
@Mixin(NoiseChunk.class)
public interface BlendNoiseChunkInvoker {
    @Invoker("getInterpolatedState")
    BlockState lf$state();
}
