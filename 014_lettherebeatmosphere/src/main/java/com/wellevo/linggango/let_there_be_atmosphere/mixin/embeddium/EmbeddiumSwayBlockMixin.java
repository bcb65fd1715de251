/*
 * Tags each terrain vertex that Embeddium emits for a block with sway and glow bits through
 * SwayVertex. At the start of renderModel the block's kind, glow bits and column are worked out.
 * In writeGeometry, just before each quad is pushed, bits are written into every vertex of the
 * shared vertices array. Before the sinking builder flushes, the state and column are handed to it
 * so it can tag its own vertices. The fields carry data from the first hook to the later ones for
 * the same block, so they depend on that order.
 */
package com.wellevo.linggango.let_there_be_atmosphere.mixin.embeddium;

import com.llamalad7.mixinextras.sugar.Local;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.GlowTag;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.SwaySink;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.SwayVertex;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WindSway;

import me.jellysquid.mods.sodium.client.compat.ccl.SinkingVertexBuilder;
import me.jellysquid.mods.sodium.client.model.light.data.QuadLightData;
import me.jellysquid.mods.sodium.client.model.quad.BakedQuadView;
import me.jellysquid.mods.sodium.client.render.chunk.compile.buffers.ChunkModelBuilder;
import me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderContext;
import me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer;
import me.jellysquid.mods.sodium.client.render.chunk.terrain.material.Material;
import me.jellysquid.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BlockRenderer.class, remap = false)
public class EmbeddiumSwayBlockMixin {
    @Shadow @Final private ChunkVertexEncoder.Vertex[] vertices;
    @Shadow @Final private SinkingVertexBuilder sinkingVertexBuilder;

    @Unique private BlockState linggango$state;
    @Unique private int linggango$kind;
    @Unique private int linggango$glow;
    @Unique private int linggango$epoch;
    @Unique private int linggango$column;

    /**
     * Kind and glow are kept until either the state object or GlowTag.epoch changes. The column is
     * recomputed for every block because it depends on the world and the position.
     */
    @Inject(method = "renderModel", at = @At("HEAD"), require = 0)
    private void linggango$placeSway(CallbackInfo ci, @Local(argsOnly = true) BlockRenderContext ctx) {
        BlockState state = ctx.state();
        // kind and glow are cached per state until the glow tags change
        if (state != linggango$state || linggango$epoch != GlowTag.epoch) {
            linggango$state = state;
            linggango$epoch = GlowTag.epoch;
            linggango$kind = WindSway.kind(state);
            linggango$glow = GlowTag.bits(state);
        }
        linggango$column = WindSway.column(ctx.world(), ctx.pos(), state, linggango$kind);
    }

    /**
     * This runs once per quad and reads the kind, glow and column left by the renderModel hook.
     * vertices is the array about to be pushed, so the tags written here go out with it.
     */
    @Inject(
        method = "writeGeometry",
        at = @At(value = "INVOKE",
            target = "Lme/jellysquid/mods/sodium/client/render/chunk/vertex/builder/ChunkMeshBufferBuilder;push([Lme/jellysquid/mods/sodium/client/render/chunk/vertex/format/ChunkVertexEncoder$Vertex;Lme/jellysquid/mods/sodium/client/render/chunk/terrain/material/Material;)V"),
        require = 0
    )
    private void linggango$tagSway(BlockRenderContext ctx, ChunkModelBuilder builder, Vec3 offset, Material material, BakedQuadView quad, int[] colors, QuadLightData light, CallbackInfo ci) {
        int kind = linggango$kind;
        // blocks that don't sway only carry their glow bits
        if (kind == 0 || linggango$column == -1) {
            for (ChunkVertexEncoder.Vertex vertex : vertices) {
                ((SwayVertex) vertex).linggango$setSway(linggango$glow);
            }
            return;
        }
        // This counts only quads that take a sway path; the glow-only quads above are not counted.
        WindSway.tagged++;
        // bx, by, bz add the model offset to the context origin, so subtracting them from a vertex
        // position gives a position relative to the block.
        float bx = ctx.origin().x() + (float) offset.f_82479_;
        float by = ctx.origin().y() + (float) offset.f_82480_;
        float bz = ctx.origin().z() + (float) offset.f_82481_;
        // kind 3 tags the whole quad from its horizontal extent inside the block
        if (kind == 3) {
            // The maxima start at -Float.MAX_VALUE because Float.MIN_VALUE is the smallest
            // positive float and would beat any negative extent. Example: vertices at
            // block-relative x 0 and 1, with z fixed at 0.05, give minX 0, maxX 1 and minZ = maxZ
            // = 0.05.
            float minX = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float minZ = Float.MAX_VALUE;
            float maxZ = -Float.MAX_VALUE;
            for (ChunkVertexEncoder.Vertex vertex : vertices) {
                minX = Math.min(minX, vertex.x - bx);
                maxX = Math.max(maxX, vertex.x - bx);
                minZ = Math.min(minZ, vertex.z - bz);
                maxZ = Math.max(maxZ, vertex.z - bz);
            }
            int bits = WindSway.vineBits(minX, maxX, minZ, maxZ);
            for (ChunkVertexEncoder.Vertex vertex : vertices) {
                ((SwayVertex) vertex).linggango$setSway(bits);
            }
            return;
        }
        // Other swaying kinds get their bits per vertex from the height above by, so a quad's top
        // and bottom corners can carry different values.
        for (ChunkVertexEncoder.Vertex vertex : vertices) {
            ((SwayVertex) vertex).linggango$setSway(WindSway.bits(kind, linggango$state, vertex.y - by, linggango$column));
        }
    }

    /**
     * This runs before each flush call inside renderModel, after the HEAD hook has set
     * linggango$column, so the sink tags with this block's state and column.
     */
    @Inject(
        method = "renderModel",
        at = @At(value = "INVOKE",
            target = "Lme/jellysquid/mods/sodium/client/compat/ccl/SinkingVertexBuilder;flush(Lme/jellysquid/mods/sodium/client/render/chunk/compile/buffers/ChunkModelBuilder;Lme/jellysquid/mods/sodium/client/render/chunk/terrain/material/Material;Lorg/joml/Vector3fc;)Z"),
        require = 0
    )
    private void linggango$tagSink(CallbackInfo ci, @Local(argsOnly = true) BlockRenderContext ctx) {
        ((SwaySink) sinkingVertexBuilder).linggango$block(ctx.state(), linggango$column);
    }
}
