/*
 * Gives every chunk vertex an extra int sway field, read and written through the SwayVertex
 * interface. A vertex never given a value reads zero, the Java default for an int field.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.embeddium;

import com.wellevo.linggango.let_there_be_atmosphere.client.fx.SwayVertex;

import me.jellysquid.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Adds a sway value to each chunk vertex, exposed through {@link SwayVertex}.
 */
@Mixin(value = ChunkVertexEncoder.Vertex.class, remap = false)
public class EmbeddiumSwayVertexMixin implements SwayVertex {

    @Unique private int linggango$sway;

    @Override
    public int linggango$sway() {
        return linggango$sway;
    }

    @Override
    public void linggango$setSway(int sway) {
        this.linggango$sway = sway;
    }
}
