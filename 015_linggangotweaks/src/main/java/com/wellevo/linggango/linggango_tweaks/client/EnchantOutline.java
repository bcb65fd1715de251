/*
 * Decides per item draw whether an outline is wanted, then fetches or builds a flattened rectangle
 * shape for the model and emits coloured box faces into a dedicated buffer. On a cache miss,
 * render calls shape, which calls trace; trace rasterises every quad through fill and packs the
 * runs that OutlineRects.build merges. The colour from rgb and the width from thickness are
 * recomputed on every call. Callers set holder before render so the only-me setting can tell whose
 * item it is, and call invalidate whenever cached models may go stale. The scratch matrices and
 * vector are static, so draws must not overlap.
 */
package com.wellevo.linggango.linggango_tweaks.client;

import com.wellevo.linggango.linggango_tweaks.config.DisplayClientConfig;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Outline around enchanted items and totems. The baked item model is traced into a grid of
 * cells that are opaque in the quads' textures, the grid is collapsed into rectangles, and
 * those are drawn as boxes pushed behind the item. The trace is cached per baked model.
 */
@OnlyIn(Dist.CLIENT)
public final class EnchantOutline {

    /** Maximum grid cells along the longer side of the model. */
    private static final int MAX_CELLS = 128;

    /** Outline width in texels, by configured thickness level. */
    private static final float[] THICKNESS = { 0.15F, 0.25F, 0.35F, 0.5F, 0.7F };

    /**
     * Shared result for models with no quads or no opaque cells; render checks its length before
     * drawing.
     */
    private static final float[] NONE = new float[0];

    /** Traced shapes, keyed by baked model identity. */
    private static final Map<BakedModel, float[]> SHAPES = new IdentityHashMap<>();

    /**
     * Fixed seed, so the quads collected in trace come out the same on every trace of a model.
     */
    private static final RandomSource RANDOM = RandomSource.m_216335_(0L);

    /**
     * Scratch matrices reused by draw on every call instead of allocating per item.
     */
    private static final Matrix4f INVERSE = new Matrix4f();
    private static final Matrix4f AWAY = new Matrix4f();
    private static final Vector3f CENTER = new Vector3f();
    /**
     * Created lazily by type() together with its buffer.
     */
    private static RenderType type;

    /** Entity holding the item being drawn. */
    private static LivingEntity holder;

    /**
     * Last config strings parsed by rgb and their parsed colours, so a hex string is parsed again
     * only after the setting changes.
     */
    private static String totemText;
    private static int totemColor;
    private static String colorText;
    private static int color;

    private EnchantOutline() {
    }

    /**
     * Read by wants; a null holder lets the outline show regardless of the only-me setting.
     */
    public static void holder(final LivingEntity entity) {
        holder = entity;
    }

    /**
     * Drops every traced shape, so the next render of each model traces it again.
     */
    public static void invalidate() {
        SHAPES.clear();
    }

    /** Draws the outline for {@code model} behind it, when the config allows and the item is enchanted. */
    public static void render(final ItemStack stack, final ItemDisplayContext context, final PoseStack pose,
            final MultiBufferSource buffers, final BakedModel model) {
        // In a perspective projection m23 is nonzero, while an orthographic one has 0 there, so
        // outlines are drawn only under perspective projection.
        if (!wants(stack, context) || model.m_7521_() || RenderSystem.getProjectionMatrix().m23() == 0.0F) {
            return;
        }
        // The first element pair is the depth range and the rest are rectangles, so a length of 0
        // means nothing to draw.
        final float[] shape = shape(model);
        if (shape.length > 0) {
            draw(buffers.m_6299_(type()), pose.m_85850_().m_252922_(), shape, thickness(model, context), rgb(stack));
        }
    }

    private static boolean wants(final ItemStack stack, final ItemDisplayContext context) {
        // Only contexts for which m_269069_ holds, or either third-person hand, qualify.
        if (!context.m_269069_() && context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                && context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            return false;
        }
        // The item that takes the totem colour in rgb always passes; any other stack needs both
        // m_41763_ and m_41793_.
        if (!stack.m_150930_(Items.f_42747_) && (!stack.m_41763_() || !stack.m_41793_())) {
            return false;
        }
        if (!DisplayClientConfig.enchantOutline() || ShaderPackCompat.reducedVisuals()) {
            return false;
        }
        // Passes when no holder is set, when the holder is the client's f_91074_ entity, or when
        // the only-me option is off.
        return holder == null || holder == Minecraft.m_91087_().f_91074_
                || !DisplayClientConfig.ENCHANT_OUTLINE_ONLY_ME.get();
    }

    /**
     * The configured outline width, scaled against the display transform's average scale
     * so it looks similar across display contexts.
     */
    private static float thickness(final BakedModel model, final ItemDisplayContext context) {
        // Levels 1 to 5 index THICKNESS and divide by 16 to turn texels into model units; level 3
        // gives 0.35 / 16 = 0.021875.
        final float base = THICKNESS[DisplayClientConfig.ENCHANT_OUTLINE_THICKNESS.get() - 1] / 16.0F;
        final Vector3f scale = model.m_7442_().m_269404_(context).f_111757_;
        final float average = (scale.x() + scale.y() + scale.z()) / 3.0F;
        // A near-zero average scale would blow up the division below, so the unscaled width is
        // used.
        if (average <= 0.01F) {
            return base;
        }
        // Example: a third-person hand with average scale 0.5 gives 0.85 / 0.5 = 1.7, inside the
        // 0.25 to 4 clamp, so level 3 becomes 0.021875 × 1.7 ≈ 0.0372.
        return base * Mth.m_14036_((context.m_269069_() ? 0.68F : 0.85F) / average, 0.25F, 4.0F);
    }

    private static int rgb(final ItemStack stack) {
        int rgb;
        if (DisplayClientConfig.ENCHANT_OUTLINE_RGB.get()) {
            // A full hue cycle takes 6 / 8^(2*speed - 1) seconds.
            final double rate = Math.pow(8.0, DisplayClientConfig.ENCHANT_OUTLINE_RGB_SPEED.get() * 2.0 - 1.0) / 6000.0;
            // The clock value divided by the rate wraps to a hue in [0, 1); speed 0.5 makes 8^0 =
            // 1, so rate is 1/6000 and the cycle takes 6 seconds.
            rgb = Mth.m_14169_((float) (Util.m_137550_() * rate % 1.0), 0.65F, 1.0F);
        }
        else if (stack.m_150930_(Items.f_42747_)) {
            final String text = DisplayClientConfig.ENCHANT_OUTLINE_TOTEM_COLOR.get();
            // The first character is dropped and the rest parsed as hex RGB, only when the string
            // differs from the cached one.
            if (!text.equals(totemText)) {
                totemText = text;
                totemColor = Integer.parseInt(text.substring(1), 16);
            }
            rgb = totemColor;
        }
        else {
            final String text = DisplayClientConfig.ENCHANT_OUTLINE_COLOR.get();
            if (!text.equals(colorText)) {
                colorText = text;
                color = Integer.parseInt(text.substring(1), 16);
            }
            rgb = color;
        }
        // Triggers once m_41773_ reaches 98% of m_41776_; with a maximum of 250 that is 245 and
        // above.
        if (DisplayClientConfig.ENCHANT_OUTLINE_DURABILITY_ALERT.get() && stack.m_41763_()
                && stack.m_41773_() >= stack.m_41776_() * 0.98F) {
            // 1.2-second cosine pulse between the outline colour and red.
            final float pulse = 0.5F - 0.5F * Mth.m_14089_(Util.m_137550_() % 1200L / 1200.0F * 6.2831855F);
            // Pulse 0 keeps the component and 1 gives pure red, reached halfway through the 1200
            // ms period.
            final int r = (int) Mth.m_14179_(pulse, rgb >> 16 & 0xFF, 255.0F);
            final int g = (int) Mth.m_14179_(pulse, rgb >> 8 & 0xFF, 0.0F);
            final int b = (int) Mth.m_14179_(pulse, rgb & 0xFF, 0.0F);
            return r << 16 | g << 8 | b;
        }
        return rgb;
    }

    private static void draw(final VertexConsumer consumer, final Matrix4f m, final float[] shape, final float t, final int rgb) {
        final int r = rgb >> 16 & 0xFF;
        final int g = rgb >> 8 & 0xFF;
        final int b = rgb & 0xFF;
        // trace stores the model's minimum and maximum z in the first two slots.
        final float z0 = shape[0];
        final float z1 = shape[1];

        // Scale the geometry in view space so the outline is pushed away from the camera,
        // behind the item, by a distance tied to the box depth and outline width.
        final float scale = (float) Math.sqrt(m.m00() * m.m00() + m.m01() * m.m01() + m.m02() * m.m02());
        // The push grows with box depth plus outline width and is converted into view units by the
        // length of the matrix's x basis.
        final float push = (z1 - z0 + t) * scale * 3.0F;
        m.transformPosition(0.5F, 0.5F, (z0 + z1) * 0.5F, CENTER);
        // Scaling about the view origin moves every point along its ray from the eye, so the
        // outline keeps its projected size while landing behind the item; the center distance
        // turns the push into a scale factor, floored to avoid dividing by zero.
        AWAY.set(m).scaleLocal(1.0F + push / Math.max(CENTER.length(), 1.0E-4F));
        m.invertAffine(INVERSE);
        // The inverse's translation is the eye position in model space, used below to pick the
        // faces that face it.
        final float ex = INVERSE.m30();
        final float ey = INVERSE.m31();
        final float ez = INVERSE.m32();

        // Only box faces turned towards the eye are drawn; NaN skips a face pair
        // when the eye lies between its two planes.
        final float z = ez > z1 ? z1 : ez < z0 ? z0 : Float.NaN;

        // Each rectangle is grown by t in x and y only; the z faces keep the traced depth range.
        for (int i = 2; i < shape.length; i += 4) {
            final float x0 = shape[i] - t;
            final float y0 = shape[i + 1] - t;
            final float x1 = shape[i + 2] + t;
            final float y1 = shape[i + 3] + t;
            // A NaN compares unequal to itself, so this skips the face pair the eye sits between.
            if (z == z) {
                vertex(consumer, AWAY, x0, y0, z, r, g, b);
                vertex(consumer, AWAY, x1, y0, z, r, g, b);
                vertex(consumer, AWAY, x1, y1, z, r, g, b);
                vertex(consumer, AWAY, x0, y1, z, r, g, b);
            }
            // Eye left of the box takes the x0 side and right of it takes x1; y below works the
            // same way.
            final float x = ex < x0 ? x0 : ex > x1 ? x1 : Float.NaN;
            if (x == x) {
                vertex(consumer, AWAY, x, y0, z0, r, g, b);
                vertex(consumer, AWAY, x, y1, z0, r, g, b);
                vertex(consumer, AWAY, x, y1, z1, r, g, b);
                vertex(consumer, AWAY, x, y0, z1, r, g, b);
            }
            final float y = ey < y0 ? y0 : ey > y1 ? y1 : Float.NaN;
            if (y == y) {
                vertex(consumer, AWAY, x0, y, z0, r, g, b);
                vertex(consumer, AWAY, x1, y, z0, r, g, b);
                vertex(consumer, AWAY, x1, y, z1, r, g, b);
                vertex(consumer, AWAY, x0, y, z1, r, g, b);
            }
        }
    }

    /**
     * Applies the affine part of m by hand and emits an opaque vertex with the given colour.
     */
    private static void vertex(final VertexConsumer consumer, final Matrix4f m, final float x, final float y,
            final float z, final int r, final int g, final int b) {
        consumer.m_5483_(
                m.m00() * x + m.m10() * y + m.m20() * z + m.m30(),
                m.m01() * x + m.m11() * y + m.m21() * z + m.m31(),
                m.m02() * x + m.m12() * y + m.m22() * z + m.m32())
                .m_6122_(r, g, b, 255)
                .m_5752_();
    }

    /**
     * Keyed by identity, so each baked model instance is traced once until invalidate.
     */
    private static float[] shape(final BakedModel model) {
        return SHAPES.computeIfAbsent(model, EnchantOutline::trace);
    }

    private static float[] trace(final BakedModel model) {
        final List<BakedQuad> quads = new ArrayList<>();
        // Sides 0 to 5 query each Direction and side 6 queries with null, gathering culled and
        // unculled quads.
        for (int side = 0; side <= 6; side++) {
            quads.addAll(model.m_213637_(null, side == 6 ? null : Direction.m_122376_(side), RANDOM));
        }
        if (quads.isEmpty()) {
            return NONE;
        }
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float minZ = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float maxZ = -Float.MAX_VALUE;
        // Grid resolution starts at 16 cells per unit and rises to the widest sprite, capped at
        // 64.
        int res = 16;
        for (final BakedQuad quad : quads) {
            final int[] data = quad.m_111303_();
            // Each quad holds four vertices of equal stride; the first three ints of a vertex are
            // its position and fill reads UVs at offsets 4 and 5.
            final int stride = data.length / 4;
            for (int v = 0; v < 4; v++) {
                final float x = Float.intBitsToFloat(data[v * stride]);
                final float y = Float.intBitsToFloat(data[v * stride + 1]);
                final float z = Float.intBitsToFloat(data[v * stride + 2]);
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                minZ = Math.min(minZ, z);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
                maxZ = Math.max(maxZ, z);
            }
            res = Math.max(res, Math.min(quad.m_173410_().m_245424_().m_246492_(), 64));
        }
        // Halves until the longer side fits in MAX_CELLS; an extent of 3 at res 64 gives 192, so
        // res drops to 32 for 96 cells.
        while (res > 1 && Math.max(maxX - minX, maxY - minY) * res > MAX_CELLS) {
            res /= 2;
        }

        // Grid-aligned origin; the small epsilon keeps float error from adding an empty column or row.
        final float originX = (float) Math.floor(minX * res) / res;
        final float originY = (float) Math.floor(minY * res) / res;
        // At least one cell each way, so a zero-width model still gets a grid.
        final int width = Math.max(1, (int) Math.ceil((maxX - originX) * res - 1.0E-3F));
        final int height = Math.max(1, (int) Math.ceil((maxY - originY) * res - 1.0E-3F));

        final boolean[] solid = new boolean[width * height];
        for (final BakedQuad quad : quads) {
            fill(quad, solid, width, height, originX, originY, res);
        }
        // Rectangles come back in cell units as minX, minY, exclusive maxX, exclusive maxY.
        final int[] cells = OutlineRects.build(solid, width, height);
        if (cells.length == 0) {
            return NONE;
        }
        final float[] shape = new float[2 + cells.length];
        shape[0] = minZ;
        shape[1] = maxZ;
        for (int i = 0; i < cells.length; i += 4) {
            // Cells map back to model units; at res 16 with origin 0, cell columns 2 to 5 become
            // 0.125 to 0.3125.
            shape[2 + i] = originX + (float) cells[i] / res;
            shape[3 + i] = originY + (float) cells[i + 1] / res;
            shape[4 + i] = originX + (float) cells[i + 2] / res;
            shape[5 + i] = originY + (float) cells[i + 3] / res;
        }
        return shape;
    }

    /**
     * Marks every grid cell whose centre lies inside the quad on a non-transparent texel,
     * sampling the texture at the cell centre's interpolated UV.
     */
    private static void fill(final BakedQuad quad, final boolean[] solid, final int width, final int height,
            final float originX, final float originY, final int res) {
        final int[] data = quad.m_111303_();
        final int stride = data.length / 4;
        final float ax = Float.intBitsToFloat(data[0]);
        final float ay = Float.intBitsToFloat(data[1]);
        final float e1x = Float.intBitsToFloat(data[stride]) - ax;
        final float e1y = Float.intBitsToFloat(data[stride + 1]) - ay;
        final float e2x = Float.intBitsToFloat(data[3 * stride]) - ax;
        final float e2y = Float.intBitsToFloat(data[3 * stride + 1]) - ay;
        // The quad is treated as a parallelogram from corner 0 along edges to corners 1 and 3; det
        // is that pair's cross product in x and y.
        final float det = e1x * e2y - e1y * e2x;
        // Quads edge-on to the XY plane, such as the side faces of a flat item, have near-zero det
        // and mark nothing.
        if (Math.abs(det) < 1.0E-6F) {
            return;
        }
        // UVs are interpolated from corner 0 along the same edges as the positions.
        final float au = Float.intBitsToFloat(data[4]);
        final float av = Float.intBitsToFloat(data[5]);
        final float e1u = Float.intBitsToFloat(data[stride + 4]) - au;
        final float e1v = Float.intBitsToFloat(data[stride + 5]) - av;
        final float e2u = Float.intBitsToFloat(data[3 * stride + 4]) - au;
        final float e2v = Float.intBitsToFloat(data[3 * stride + 5]) - av;
        final TextureAtlasSprite atlas = quad.m_173410_();
        final SpriteContents sprite = atlas.m_245424_();
        // The first frame the sprite reports is sampled, or 0 if it reports none.
        final int frame = sprite.m_245638_().findFirst().orElse(0);
        // The atlas UV span turns atlas coordinates into 0 to 1 within this sprite.
        final float spanU = atlas.m_118410_() - atlas.m_118409_();
        final float spanV = atlas.m_118412_() - atlas.m_118411_();

        // The parallelogram's four corners bound the cells worth testing, clamped to the grid
        // below.
        final float qMinX = Math.min(Math.min(ax, ax + e1x), Math.min(ax + e2x, ax + e1x + e2x));
        final float qMaxX = Math.max(Math.max(ax, ax + e1x), Math.max(ax + e2x, ax + e1x + e2x));
        final float qMinY = Math.min(Math.min(ay, ay + e1y), Math.min(ay + e2y, ay + e1y + e2y));
        final float qMaxY = Math.max(Math.max(ay, ay + e1y), Math.max(ay + e2y, ay + e1y + e2y));
        final int cx0 = Math.max(0, (int) Math.floor((qMinX - originX) * res));
        final int cx1 = Math.min(width, (int) Math.ceil((qMaxX - originX) * res));
        final int cy0 = Math.max(0, (int) Math.floor((qMinY - originY) * res));
        final int cy1 = Math.min(height, (int) Math.ceil((qMaxY - originY) * res));
        for (int cy = cy0; cy < cy1; cy++) {
            final float py = originY + (cy + 0.5F) / res - ay;
            for (int cx = cx0; cx < cx1; cx++) {
                // Cells already marked by an earlier quad are skipped so they are not sampled
                // again.
                final int cell = cy * width + cx;
                if (solid[cell]) {
                    continue;
                }
                final float px = originX + (cx + 0.5F) / res - ax;
                // Solves cell centre = a·e1 + b·e2 by Cramer's rule; both a and b within [0, 1]
                // means the centre is inside the quad.
                final float a = (px * e2y - py * e2x) / det;
                final float b = (e1x * py - e1y * px) / det;
                if (a < 0 || a > 1 || b < 0 || b > 1) {
                    continue;
                }
                final float u = (au + a * e1u + b * e2u - atlas.m_118409_()) / spanU;
                final float v = (av + a * e1v + b * e2v - atlas.m_118411_()) / spanV;
                // Texel indices are clamped so a UV of exactly 1 stays on the last row or column.
                final int sx = Mth.m_14045_((int) (u * sprite.m_246492_()), 0, sprite.m_246492_() - 1);
                final int sy = Mth.m_14045_((int) (v * sprite.m_245330_()), 0, sprite.m_245330_() - 1);
                // Only a texel for which m_245970_ is false marks the cell; once set, a cell is
                // never cleared.
                if (!sprite.m_245970_(frame, sx, sy)) {
                    solid[cell] = true;
                }
            }
        }
    }

    private static RenderType type() {
        if (type == null) {
            type = Type.enchantOutline();
            // Registers a BufferBuilder sized by the type's m_110507_ in the f_110093_ map, so
            // buffers.m_6299_ hands this type a buffer of its own.
            Minecraft.m_91087_().m_91269_().f_110093_.put(type, new BufferBuilder(type.m_110507_()));
        }
        return type;
    }

    /** Untextured position-colour quad render type for the outline, with its own fixed buffer. */
    private static final class Type extends RenderType {

        /**
         * Extending RenderType gives enchantOutline access to the inherited m_173215_ and the
         * state fields it passes in.
         */
        private Type(final String name, final VertexFormat format, final VertexFormat.Mode mode, final int bufferSize,
                final boolean crumbling, final boolean sort, final Runnable setup, final Runnable clear) {
            super(name, format, mode, bufferSize, crumbling, sort, setup, clear);
        }

        /**
         * Quads mode with a 4096 buffer size and both boolean flags false, composed from the
         * f_173104_ and f_110110_ states and m_110691_(false).
         */
        static RenderType enchantOutline() {
            return m_173215_("linggango_tweaks_enchant_outline", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, false,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(f_173104_)
                            .m_110661_(f_110110_)
                            .m_110691_(false));
        }
    }
}
