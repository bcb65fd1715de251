/*
 * Tags vertices that pass through SinkingVertexBuilder with the same sway and glow bits as the
 * direct path. The block renderer calls linggango$block before flushing to hand over the current
 * state and column. The flush hook then tags sodiumVertexArray before it is pushed.
 * linggango$state is the block being flushed, while linggango$tagged records which state the
 * cached kind and glow belong to.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.embeddium;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.GlowTag;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.SwaySink;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.SwayVertex;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WindSway;

import me.jellysquid.mods.sodium.client.compat.ccl.SinkingVertexBuilder;
import me.jellysquid.mods.sodium.client.render.chunk.compile.buffers.ChunkModelBuilder;
import me.jellysquid.mods.sodium.client.render.chunk.terrain.material.Material;
import me.jellysquid.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SinkingVertexBuilder.class, remap = false)
public class EmbeddiumSwaySinkMixin implements SwaySink {
    @Shadow @Final private ChunkVertexEncoder.Vertex[] sodiumVertexArray;

    @Unique private BlockState linggango$state;
    @Unique private int linggango$column;
    @Unique private BlockState linggango$tagged;
    @Unique private int linggango$kind;
    @Unique private int linggango$glow;
    @Unique private int linggango$epoch;

    /**
     * This only stores its arguments; the flush hook later reads whatever was stored last.
     */
    @Override
    public void linggango$block(BlockState state, int column) {
        this.linggango$state = state;
        this.linggango$column = column;
    }

    /**
     * The target is the flush overload that takes three floats, and ox, oy, oz act as the block
     * corner that vertex positions are measured from.
     */
    @Inject(
        method = "flush(Lme/jellysquid/mods/sodium/client/render/chunk/compile/buffers/ChunkModelBuilder;Lme/jellysquid/mods/sodium/client/render/chunk/terrain/material/Material;FFF)Z",
        at = @At(value = "INVOKE",
            target = "Lme/jellysquid/mods/sodium/client/render/chunk/vertex/builder/ChunkMeshBufferBuilder;push([Lme/jellysquid/mods/sodium/client/render/chunk/vertex/format/ChunkVertexEncoder$Vertex;Lme/jellysquid/mods/sodium/client/render/chunk/terrain/material/Material;)V"),
        require = 0
    )
    private void linggango$tagSway(ChunkModelBuilder builder, Material material, float ox, float oy, float oz, CallbackInfoReturnable<Boolean> cir) {
        BlockState state = linggango$state;
        // Until linggango$block has been called, the state is null and the vertices are pushed
        // untagged.
        if (state == null) {
            return;
        }
        // kind and glow are cached per state until the glow tags change
        if (state != linggango$tagged || linggango$epoch != GlowTag.epoch) {
            Diagnostics.once("custom block renderers, such as foliage overlays, are tagged for sway and glow");
            linggango$tagged = state;
            linggango$epoch = GlowTag.epoch;
            linggango$kind = WindSway.kind(state);
            linggango$glow = GlowTag.bits(state);
        }
        int kind = linggango$kind;
        // blocks that don't sway only carry their glow bits
        if (kind == 0 || linggango$column == -1) {
            for (ChunkVertexEncoder.Vertex vertex : sodiumVertexArray) {
                ((SwayVertex) vertex).linggango$setSway(linggango$glow);
            }
            return;
        }
        // kind 3 tags the whole quad from its horizontal extent inside the block
        if (kind == 3) {
            // This is the same extent logic as the direct path, with ox and oz as the corner.
            // Vertices at x ox+0.2 and ox+0.8 give minX 0.2 and maxX 0.8.
            float minX = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float minZ = Float.MAX_VALUE;
            float maxZ = -Float.MAX_VALUE;
            for (ChunkVertexEncoder.Vertex vertex : sodiumVertexArray) {
                minX = Math.min(minX, vertex.x - ox);
                maxX = Math.max(maxX, vertex.x - ox);
                minZ = Math.min(minZ, vertex.z - oz);
                maxZ = Math.max(maxZ, vertex.z - oz);
            }
            int bits = WindSway.vineBits(minX, maxX, minZ, maxZ);
            for (ChunkVertexEncoder.Vertex vertex : sodiumVertexArray) {
                ((SwayVertex) vertex).linggango$setSway(bits);
            }
            return;
        }
        // Per-vertex bits use the height above oy and the column handed over by linggango$block.
        for (ChunkVertexEncoder.Vertex vertex : sodiumVertexArray) {
            ((SwayVertex) vertex).linggango$setSway(WindSway.bits(kind, state, vertex.y - oy, linggango$column));
        }
    }
}
