package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Receives the blocks a sway pass visits.
 */
public interface SwaySink
{
    /**
     * Called for each block the pass visits, with that block's light value.
     */
    void linggango$block(BlockState block, int light);
}
