/*
 * Registers an Embeddium render populator that adds one shared renderer for blocks whose model is
 * a FoliageModel, but only in the layer the model names as its overlay layer. The renderer hands
 * each call to the calling thread's Worker. The Worker seeds the random source from the block's
 * seed and asks the model for lit overlay quads. It then resets lighting for the block and writes
 * each quad's vertices with computed shade, tint and light. The Worker is also the FoliageCtx the
 * model reads, so its level must be set before overlayQuads is called.
 */
package com.wellevo.linggango.linggango_tweaks.foliage;

import com.wellevo.linggango.linggango_tweaks.foliage.block.FoliageCtx;
import com.wellevo.linggango.linggango_tweaks.foliage.block.FoliageModel;
import com.wellevo.linggango.linggango_tweaks.foliage.light.QuadLighting;
import com.wellevo.linggango.linggango_tweaks.foliage.model.QuadBaker;
import com.mojang.blaze3d.vertex.VertexConsumer;

import me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.biome.Biome;

import org.embeddedt.embeddium.api.BlockRendererRegistry;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Draws the overlay quads of foliage models through Embeddium's block renderer registry,
 * only in the render layer the model names as its overlay layer.
 */
public final class FoliageRenderer {

    /**
     * Each thread gets its own Worker, so calls on different threads never share the mutable
     * lighting, cursor and level state.
     */
    private static final ThreadLocal<Worker> WORKERS = ThreadLocal.withInitial(Worker::new);

    /** Emits the overlay quads on the calling thread's worker and returns PASS. */
    private static final BlockRendererRegistry.Renderer RENDERER = (ctx, random, buffer) -> {
        WORKERS.get().render(ctx, random, buffer);
        return BlockRendererRegistry.RenderResult.PASS;
    };

    private FoliageRenderer() {
    }

    public static void register() {
        BlockRendererRegistry.instance().registerRenderPopulator((renderers, ctx) -> {
            // Matching the overlay layer means the overlay is emitted once, not once for every
            // layer the block renders in.
            if (ctx.model() instanceof FoliageModel model
                    && model.overlayLayer() == ctx.renderLayer()) {
                renderers.add(RENDERER);
            }
        });
    }

    private static final class Worker implements FoliageCtx {

        private final QuadLighting lighting = new QuadLighting();
        private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        private BlockAndTintGetter level;

        Worker() {
            // Block colours are fetched once, when the thread's Worker is created.
            lighting.setBlockColors(Minecraft.m_91087_().m_91298_());
        }

        void render(@NonNull BlockRenderContext ctx, @NonNull RandomSource random, @NonNull VertexConsumer buffer) {
            FoliageModel model = (FoliageModel) ctx.model();
            // This must come before overlayQuads, because the model reads the level through
            // level() on this context.
            level = ctx.localSlice();

            // Seeded per block so the overlay comes out the same on every rebuild.
            random.m_188584_(ctx.seed());
            QuadBaker.LitQuad[] quads = model.overlayQuads(this, ctx.pos(), ctx.state(), random);
            // A block with no overlay quads returns before the lighting reset.
            if (quads.length == 0) { return; }
            lighting.reset(level, ctx.pos(), ctx.state());

            for (QuadBaker.LitQuad quad : quads) {
                // Lighting is recomputed for each quad.
                quad.light().apply(lighting);
                // The tint is read only after apply, since apply updates the lighting state for
                // this quad.
                float[] tint = lighting.tint();
                emit(buffer, quad.baked(), lighting.colorMultiplier(), tint[0], tint[1], tint[2], lighting.packedLight());
            }
        }

        /**
         * Writes a baked quad's vertices with per-vertex shade and light and the given tint.
         * The brighter of the baked and computed light wins per channel, and a non-zero baked
         * normal replaces the face normal.
         */
        private static void emit(VertexConsumer buffer, BakedQuad quad, float[] shade,
                                 float red, float green, float blue, int[] light) {
            int[] data = quad.m_111303_();
            Vec3i face = quad.m_111306_().m_122436_();
            float normalX = face.m_123341_(), normalY = face.m_123342_(), normalZ = face.m_123343_();
            // Each vertex takes 8 ints: position at 0 to 2, colour at 3, UV at 4 and 5, packed
            // light at 6 and normal at 7, so a four-vertex quad holds 32 ints.
            int vertices = data.length / 8;
            for (int vertex = 0; vertex < vertices; vertex++) {
                int base = vertex * 8;
                int color = data[base + 3];
                float brightness = shade[vertex];

                int baked = data[base + 6];
                int packed = light[vertex];
                // Light packs block light in the low 16 bits and sky light in the high 16. For
                // example, computed 0x00F000A0 and baked 0x00500080 give block max(0xA0, 0x80) =
                // 0xA0 and sky max(0xF0, 0x50) = 0xF0.
                int blockLight = Math.max(packed & 0xFFFF, baked & 0xFFFF);
                int skyLight = Math.max((packed >> 16) & 0xFFFF, baked >>> 16);

                int normal = data[base + 7];
                // The normal bytes are signed, so dividing by 127 maps them to about -1 to 1; for
                // example, 0x7F gives 1.0.
                byte bakedX = (byte) normal, bakedY = (byte) (normal >> 8), bakedZ = (byte) (normal >> 16);
                if (bakedX != 0 || bakedY != 0 || bakedZ != 0) {
                    normalX = bakedX / 127.0F;
                    normalY = bakedY / 127.0F;
                    normalZ = bakedZ / 127.0F;
                }

                // Red comes from the low colour byte and alpha from the top byte. Each channel is
                // scaled by the vertex shade and the tint, so 255 with shade 0.8 and tint 0.5
                // gives 0.4.
                buffer.m_5954_(
                        Float.intBitsToFloat(data[base]), Float.intBitsToFloat(data[base + 1]), Float.intBitsToFloat(data[base + 2]),
                        ((color & 0xFF) / 255f) * brightness * red,
                        (((color >> 8) & 0xFF) / 255f) * brightness * green,
                        (((color >> 16) & 0xFF) / 255f) * brightness * blue,
                        (color >>> 24) / 255f,
                        Float.intBitsToFloat(data[base + 4]), Float.intBitsToFloat(data[base + 5]),
                        OverlayTexture.f_118083_, blockLight | (skyLight << 16), normalX, normalY, normalZ);
            }
        }

        @Override
        public @NonNull BlockAndTintGetter level() {
            return level;
        }

        @Override
        public BlockPos.@NonNull MutableBlockPos cursor() {
            return cursor;
        }

        @Nullable
        @Override
        public Holder<Biome> biome(@NonNull BlockPos pos) {
            // No biome is supplied here, so a model using this context gets null for every
            // position.
            return null;
        }
    }
}
