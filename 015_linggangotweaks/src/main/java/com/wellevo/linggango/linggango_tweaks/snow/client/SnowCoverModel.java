/*
 * Builds the quads for a snow-covered block. getModelData records, for each position, the
 * contained block's position offset and whether the block above is air. getQuads then assembles,
 * in order, the contained block's own quads moved by that offset, its dust overlay, the snow caps
 * over its upward faces and the cover's snow layers. Each contained state's caps are computed once
 * by bake, which uses rect, contains and uncovered to find the exposed top areas and box to turn
 * them into quads, and are then cached. getRenderTypes reports the snow types plus whatever the
 * contained block's model needs, so every pass that getQuads serves is scheduled.
 */
package com.wellevo.linggango.linggango_tweaks.snow.client;

import com.wellevo.linggango.linggango_tweaks.snow.Snow;
import com.wellevo.linggango.linggango_tweaks.snow.SnowCoverEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.block.model.FaceBakery;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.IDynamicBakedModel;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Renders a snow cover: the contained block through its own model, shifted by
 * its position offset, with a dust overlay and snow caps on its top faces,
 * followed by the snow layers of the cover itself.
 */
public final class SnowCoverModel implements IDynamicBakedModel {

    /**
     * Per-position offset of the contained block, copied into the model data by getModelData and
     * applied to every contained, dust and cap quad.
     */
    private static final ModelProperty<Vec3> OFFSET = new ModelProperty<>();
    /**
     * True when the block above is air; only then are the caps that sit on the block's top drawn.
     */
    private static final ModelProperty<Boolean> OPEN = new ModelProperty<>();

    /**
     * Render types the cover always reports: caps and snow layers are drawn only in the first, the
     * dust overlay only in the second.
     */
    private static final ChunkRenderTypeSet SNOW_TYPES = ChunkRenderTypeSet.of(RenderType.m_110451_(), RenderType.m_110463_());
    private static final ResourceLocation SNOW_TEXTURE = new ResourceLocation("block/snow");
    private static final ResourceLocation NAME = new ResourceLocation("linggango_tweaks", "snow_cap");

    /** Maximum thickness of a snow cap. */
    private static final float CAP = 0.125f;
    /** Padding around each cap piece so neighbouring pieces leave no seams. */
    private static final float EDGE = 0.001f;

    /**
     * Model of the cover block itself; used for requests without a state, as the particle fallback
     * and for item transforms.
     */
    private final BakedModel base;
    /**
     * When true, no caps are added and the particle icon always comes from base.
     */
    private final boolean plant;

    /** Cap quads per contained block: those below the block's top, and those on top, drawn only when the space above is open. */
    private record Caps(List<BakedQuad> low, List<BakedQuad> top) {}

    private final FaceBakery bakery = new FaceBakery();
    /**
     * Keyed by contained state and never cleared, so each state's caps are baked at most once per
     * model; computeIfAbsent on this concurrent map keeps that true when several threads ask at
     * once.
     */
    private final Map<BlockState, Caps> caps = new ConcurrentHashMap<>();

    public SnowCoverModel(BakedModel base, boolean plant) {
        this.base = base;
        this.plant = plant;
    }

    /**
     * Fetches the current baked model for a state from the client's block renderer.
     */
    private static BakedModel model(BlockState state) {
        return Minecraft.m_91087_().m_91289_().m_110910_(state);
    }

    /**
     * Without a contained state the data is returned as is, so getQuads finds no contained block
     * and draws only snow layers.
     */
    @Override
    public @NotNull ModelData getModelData(@NotNull BlockAndTintGetter level, @NotNull BlockPos pos,
                                           @NotNull BlockState state, @NotNull ModelData data) {
        BlockState contained = data.get(SnowCoverEntity.CONTAINED);
        if (contained == null) {
            return data;
        }
        return data.derive()
                .with(OFFSET, contained.m_60824_(level, pos))
                .with(OPEN, level.m_8055_(pos.m_7494_()).m_60795_())
                .build();
    }

    @Override
    public @NotNull List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                             @NotNull RandomSource random, @NotNull ModelData data,
                                             @Nullable RenderType type) {
        // With no state (such as item rendering) the request goes straight to the cover's own
        // model.
        if (state == null) {
            return base.getQuads(null, side, random, data, type);
        }
        List<BakedQuad> out = new ArrayList<>();
        BlockState contained = data.get(SnowCoverEntity.CONTAINED);
        // Only blocks drawn through a baked model are copied; air and other render shapes
        // contribute nothing.
        if (contained != null && !contained.m_60795_() && contained.m_60799_() == RenderShape.MODEL) {
            BakedModel inner = model(contained);
            Vec3 offset = data.get(OFFSET);
            // A null type asks for all types; otherwise the inner quads are added only in passes
            // the inner model declares, so they appear once.
            if (type == null || inner.getRenderTypes(contained, random, ModelData.EMPTY).contains(type)) {
                shift(inner.getQuads(contained, side, random, ModelData.EMPTY, type), offset, out);
            }
            // Dust overlay for the contained block, shifted the same way.
            if (side == null && (type == null || type == RenderType.m_110463_())) {
                BakedModel dust = SnowClient.dust(contained);
                // A null result means the contained state has no dust overlay.
                if (dust != null) {
                    shift(dust.getQuads(contained, null, random, ModelData.EMPTY, RenderType.m_110463_()), offset, out);
                }
            }
            if (!plant && side == null && (type == null || type == RenderType.m_110451_())) {
                // The first request for a state bakes its caps; later requests reuse the cached
                // lists.
                Caps found = caps.computeIfAbsent(contained, this::bake);
                shift(found.low(), offset, out);
                // A missing OPEN value counts as closed, so top caps are skipped.
                if (Boolean.TRUE.equals(data.get(OPEN))) {
                    shift(found.top(), offset, out);
                }
            }
        }
        int layers = Snow.layers(state);
        // Zero layers means no snow is drawn above the contained block.
        if (layers > 0 && (type == null || type == RenderType.m_110451_())) {
            // Reuses the vanilla snow layer model, with the layer count set to the cover's.
            BlockState snow = Blocks.f_50125_.m_49966_().m_61124_(SnowLayerBlock.f_56581_, layers);
            out.addAll(model(snow).getQuads(snow, side, random, ModelData.EMPTY, type));
        }
        return out;
    }

    private static void shift(List<BakedQuad> quads, @Nullable Vec3 offset, List<BakedQuad> out) {
        // A null or zero offset adds the original quads with no copying.
        if (offset == null || offset == Vec3.f_82478_ || offset.equals(Vec3.f_82478_)) {
            out.addAll(quads);
            return;
        }
        float dx = (float) offset.f_82479_;
        float dy = (float) offset.f_82480_;
        float dz = (float) offset.f_82481_;
        for (BakedQuad quad : quads) {
            // The vertex array is copied so the source model's quads are left unmoved.
            int[] data = quad.m_111303_().clone();
            // Four vertices are packed in the array; each vertex starts with x, y, z stored as
            // float bits. A 32-int array gives a stride of 8.
            int stride = data.length / 4;
            for (int i = 0; i < 4; i++) {
                int at = i * stride;
                data[at] = Float.floatToRawIntBits(Float.intBitsToFloat(data[at]) + dx);
                data[at + 1] = Float.floatToRawIntBits(Float.intBitsToFloat(data[at + 1]) + dy);
                data[at + 2] = Float.floatToRawIntBits(Float.intBitsToFloat(data[at + 2]) + dz);
            }
            // The moved quad keeps the original tint index, face, sprite, shading and ambient
            // occlusion.
            out.add(new BakedQuad(data, quad.m_111305_(), quad.m_111306_(), quad.m_173410_(), quad.m_111307_(), quad.hasAmbientOcclusion()));
        }
    }

    /**
     * Builds snow caps over the contained block's upward faces: each top
     * rectangle, minus the parts covered by higher rectangles, gets a snow box up
     * to {@link #CAP} thick (below the block's top it is limited so it stays
     * inside the block).
     */
    private Caps bake(BlockState contained) {
        BakedModel inner = model(contained);
        // A fixed seed, reset before the second query, makes randomly varied models give the same
        // pick for both queries and on every bake.
        RandomSource random = RandomSource.m_216335_(42L);
        List<BakedQuad> faces = new ArrayList<>(inner.getQuads(contained, null, random, ModelData.EMPTY, null));
        random.m_188584_(42L);
        faces.addAll(inner.getQuads(contained, Direction.UP, random, ModelData.EMPTY, null));
        List<float[]> tops = new ArrayList<>(); // x0, x1, z0, z1, y
        for (BakedQuad quad : faces) {
            if (quad.m_111306_() != Direction.UP) {
                continue;
            }
            float[] rect = rect(quad);
            // Slivers under 0.01 wide and rectangles already found (the same face can come from
            // both queries) are skipped.
            if (rect[1] - rect[0] < 0.01f || rect[3] - rect[2] < 0.01f || contains(tops, rect)) {
                continue;
            }
            tops.add(rect);
        }
        TextureAtlasSprite sprite = Minecraft.m_91087_().m_91304_().m_119428_(TextureAtlas.f_118259_).m_118316_(SNOW_TEXTURE);
        List<BakedQuad> low = new ArrayList<>();
        List<BakedQuad> top = new ArrayList<>();
        for (float[] rect : tops) {
            // A face at the block's top gets the full CAP; a lower one is held under the block's
            // top. A slab face at 0.5 gets 0.125, one at 0.95 gets 0.05, and one at 0.995 gets
            // 0.005 and is dropped.
            boolean onTop = rect[4] >= 0.999f;
            float height = onTop ? CAP : Math.min(CAP, 1.0f - rect[4]);
            if (height < 0.01f) {
                continue;
            }
            for (float[] piece : uncovered(tops, rect)) {
                if (piece[1] - piece[0] < 0.01f || piece[3] - piece[2] < 0.01f) {
                    continue;
                }
                // Pieces are padded by EDGE in x and z only, so each cap still starts exactly on
                // its face.
                box(onTop ? top : low, sprite, piece[0] - EDGE, rect[4], piece[2] - EDGE,
                        piece[1] + EDGE, rect[4] + height, piece[3] + EDGE);
            }
        }
        // The cached lists are immutable copies, since the same lists are handed to every later
        // request.
        return new Caps(List.copyOf(low), List.copyOf(top));
    }

    /**
     * Returns the quad's x/z bounds clamped to the block's 0..1 range, with the highest vertex y
     * as its height.
     */
    private static float[] rect(BakedQuad quad) {
        int[] data = quad.m_111303_();
        int stride = data.length / 4;
        float minX = 1.0f, maxX = 0.0f, minZ = 1.0f, maxZ = 0.0f, y = 0.0f;
        for (int i = 0; i < 4; i++) {
            float x = Float.intBitsToFloat(data[i * stride]);
            float vy = Float.intBitsToFloat(data[i * stride + 1]);
            float z = Float.intBitsToFloat(data[i * stride + 2]);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minZ = Math.min(minZ, z);
            maxZ = Math.max(maxZ, z);
            y = Math.max(y, vy);
        }
        return new float[] {
                Math.max(0.0f, minX), Math.min(1.0f, maxX),
                Math.max(0.0f, minZ), Math.min(1.0f, maxZ), y
        };
    }

    /**
     * Two rectangles match when all five values differ by less than 0.001.
     */
    private static boolean contains(List<float[]> tops, float[] rect) {
        for (float[] other : tops) {
            if (Math.abs(other[0] - rect[0]) < 0.001f && Math.abs(other[1] - rect[1]) < 0.001f
                    && Math.abs(other[2] - rect[2]) < 0.001f && Math.abs(other[3] - rect[3]) < 0.001f
                    && Math.abs(other[4] - rect[4]) < 0.001f) {
                return true;
            }
        }
        return false;
    }

    /** The parts of {@code rect} not covered by any higher rectangle. */
    static List<float[]> uncovered(List<float[]> tops, float[] rect) {
        List<float[]> pieces = new ArrayList<>();
        pieces.add(rect);
        for (float[] other : tops) {
            // The rectangle itself, and those no more than 0.01 higher, do not cut it, so
            // neighbours at the same height leave each other whole.
            if (other == rect || other[4] <= rect[4] + 0.01f) {
                continue;
            }
            List<float[]> next = new ArrayList<>();
            for (float[] p : pieces) {
                float x0 = Math.max(p[0], other[0]);
                float x1 = Math.min(p[1], other[1]);
                float z0 = Math.max(p[2], other[2]);
                float z1 = Math.min(p[3], other[3]);
                // No real overlap: the piece is kept whole.
                if (x1 - x0 < 0.001f || z1 - z0 < 0.001f) {
                    next.add(p);
                    continue;
                }
                if (x0 - p[0] >= 0.001f) {
                    next.add(new float[] {p[0], x0, p[2], p[3], p[4]});
                }
                if (p[1] - x1 >= 0.001f) {
                    next.add(new float[] {x1, p[1], p[2], p[3], p[4]});
                }
                if (z0 - p[2] >= 0.001f) {
                    next.add(new float[] {x0, x1, p[2], z0, p[4]});
                }
                if (p[3] - z1 >= 0.001f) {
                    next.add(new float[] {x0, x1, z1, p[3], p[4]});
                }
            }
            pieces = next;
        }
        return pieces;
    }

    /**
     * Takes 0..1 block coordinates and bakes the top and four side faces in 0..16 model units; no
     * bottom face is made.
     */
    private void box(List<BakedQuad> out, TextureAtlasSprite sprite,
                     float x0, float y0, float z0, float x1, float y1, float z1) {
        Vector3f from = new Vector3f(x0 * 16f, y0 * 16f, z0 * 16f);
        Vector3f to = new Vector3f(x1 * 16f, y1 * 16f, z1 * 16f);
        float u0 = x0 * 16f;
        float u1 = x1 * 16f;
        float w0 = z0 * 16f;
        float w1 = z1 * 16f;
        // Side v values are measured within the block unit where the box starts. For y0 = 0.5 and
        // y1 = 0.625, v runs 6..8; for a cap from 1.0 to 1.125, the floor is 1 and v runs 14..16.
        float floor = (float) Math.floor(y0);
        float v0 = 16f - (y1 - floor) * 16f; // side faces map the box's height onto the texture,
        float v1 = 16f - (y0 - floor) * 16f; // measured down from the texture's top
        out.add(face(from, to, sprite, Direction.UP, clamp(u0), clamp(w0), clamp(u1), clamp(w1)));
        // North and east use 16 minus the coordinate for u, mirroring it across those faces.
        out.add(face(from, to, sprite, Direction.NORTH, clamp(16f - u1), clamp(v0), clamp(16f - u0), clamp(v1)));
        out.add(face(from, to, sprite, Direction.SOUTH, clamp(u0), clamp(v0), clamp(u1), clamp(v1)));
        out.add(face(from, to, sprite, Direction.WEST, clamp(w0), clamp(v0), clamp(w1), clamp(v1)));
        out.add(face(from, to, sprite, Direction.EAST, clamp(16f - w1), clamp(v0), clamp(16f - w0), clamp(v1)));
    }

    /**
     * EDGE padding can push coordinates just past the block, such as -0.016, so UVs are held to
     * 0..16.
     */
    private static float clamp(float value) {
        return Math.max(0.0f, Math.min(16.0f, value));
    }

    private BakedQuad face(Vector3f from, Vector3f to, TextureAtlasSprite sprite,
                           Direction direction, float u0, float v0, float u1, float v1) {
        // The face has no cull direction, tint index -1 and UV rotation 0, and is baked with
        // shading on and no extra rotation.
        BlockElementFace element = new BlockElementFace(null, -1, "", new BlockFaceUV(new float[] {u0, v0, u1, v1}, 0));
        return bakery.m_111600_(from, to, element, sprite, direction, BlockModelRotation.X0_Y0, null, true, NAME);
    }

    @Override
    public @NotNull ChunkRenderTypeSet getRenderTypes(@NotNull BlockState state, @NotNull RandomSource random,
                                                      @NotNull ModelData data) {
        BlockState contained = data.get(SnowCoverEntity.CONTAINED);
        if (contained == null || contained.m_60795_() || contained.m_60799_() != RenderShape.MODEL) {
            return SNOW_TYPES;
        }
        // Union of the snow types and the contained model's own types, so its passes are scheduled
        // for this position.
        return ChunkRenderTypeSet.union(SNOW_TYPES, model(contained).getRenderTypes(contained, random, ModelData.EMPTY));
    }

    @Override
    public boolean m_7541_() {
        return true;
    }

    @Override
    public boolean m_7539_() {
        return false;
    }

    @Override
    public boolean m_7547_() {
        return true;
    }

    @Override
    public boolean m_7521_() {
        return false;
    }

    @Override
    public @NotNull TextureAtlasSprite m_6160_() {
        return base.m_6160_();
    }

    @Override
    public @NotNull TextureAtlasSprite getParticleIcon(@NotNull ModelData data) {
        BlockState contained = data.get(SnowCoverEntity.CONTAINED);
        // Non-plant covers holding a non-air block take their particles from that block; otherwise
        // from the cover's own model.
        return !plant && contained != null && !contained.m_60795_()
                ? model(contained).getParticleIcon(ModelData.EMPTY)
                : base.m_6160_();
    }

    @Override
    public @NotNull ItemOverrides m_7343_() {
        return ItemOverrides.f_111734_;
    }

    @Override
    public @NotNull ItemTransforms m_7442_() {
        return base.m_7442_();
    }
}
