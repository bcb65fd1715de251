/*
 * Draws a procedural frost layer in place of the vanilla frostbite overlay, with its opacity taken
 * from two values smoothed each client tick: player freezing and blizzard rime. The overlay
 * handler loads the shader on first use, cancels the vanilla layer whenever the shader exists, and
 * draws one full-screen triangle once cover() reaches 0.004. Before each draw, fit rebuilds a
 * two-channel texture whenever the window's texel grid changes. build fills scratch arrays with
 * per-texel arrival values from an edge gradient, branching crystals, scattered stars and outline
 * rings, and fit packs them into bytes and then drops the arrays.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.CaptureHook;
import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.shaders.ProgramManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/**
 * Frost over the view while the player is freezing or a blizzard rimes the
 * screen.
 *
 * <p>Replaces the vanilla {@link VanillaGuiOverlay#FROSTBITE} layer by
 * cancelling it and drawing a shader in its place. The vanilla overlay is
 * kept when the shader fails to load. The frost map is baked once per
 * window size.</p>
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class ScreenFrost {

    private ScreenFrost() {
    }

    private static final ResourceLocation SHADER = new ResourceLocation("let_there_be_atmosphere", "screen_frost");

    /** Opacity ceiling when a storm is riming the glass. */
    private static final float STORM_COVER = 0.4f;

    /**
     * Stays null until load succeeds; the two uniform locations below are cached by load from the
     * same program.
     */
    private static ShaderInstance shader;
    private static int screenUniform;
    private static int frostUniform;
    /**
     * Set only by load when it throws, so later frames skip loading and keep the vanilla overlay.
     */
    private static boolean loadFailed;

    /**
     * Empty vertex array created on the first draw and reused afterwards; 0 means not yet created.
     */
    private static int vao;

    /**
     * Texture name of the packed frost map, 0 until fit first creates it; mapW, mapH and mapCell
     * record the grid it was built for so fit can skip rebuilding.
     */
    private static int map;
    private static int mapW;
    private static int mapH;
    private static int mapCell;
    /**
     * Smoothed each tick toward the player's m_146889_ value.
     */
    private static float freeze;

    /** Smoothed rime cover for the current snow storm. */
    private static float storm;

    /**
     * Row-major scratch arrays indexed y * w + x, allocated by build and set to null by fit after
     * packing, so put, plot, star, grow and outline only work during a build.
     */
    private static float[] arrival;
    private static byte[] kind;

    /**
     * The overall opacity of the layer right now - max of player freeze and
     * storm rime.
     */
    public static float cover() {
        // For example, freeze 0.2 and storm 0.35 give a cover of 0.35.
        return Math.max(freeze, storm);
    }

    private static boolean usable() {
        return FxConfig.screenFrost && DynamicFogHandler.active();
    }

    public static void onScreenFrostTick(final TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        final LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Both values are zeroed rather than faded, so the layer starts clear when a player exists
        // again or the switches come back on.
        if (player == null || !usable()) {
            freeze = 0.0f;
            storm = 0.0f;
            return;
        }
        // Moves 35% of the remaining gap each tick; from 0 toward 1 it goes 0.35, 0.5775, 0.725.
        freeze += (player.m_146889_() - freeze) * 0.35f;

        // Storm rime builds and melts slowly.
        final float target = FxConfig.blizzard ? WeatherStorms.blizzard() * STORM_COVER : 0.0f;
        // Moves 1.2% of the gap per tick; toward 0.4 the first tick gives 0.0048, and about 57
        // ticks close half the gap.
        storm += (target - storm) * 0.012f;

        // Snaps the tail of the approach to zero so cover() can fall under the draw threshold.
        if (freeze < 0.002f) {
            freeze = 0.0f;
        }
        // Zeroed only when the target is zero, so a weak rising storm, such as target 0.1 giving
        // 0.0012 after one tick, keeps building.
        if (storm < 0.002f && target <= 0.0f) {
            storm = 0.0f;
        }
    }

    /**
     * Replaces the vanilla frostbite overlay with the frost shader.
     */
    @SubscribeEvent
    public static void onFrostbiteOverlay(final RenderGuiOverlayEvent.Pre event) {
        // Every other overlay passes through untouched.
        if (event.getOverlay() != VanillaGuiOverlay.FROSTBITE.type()) {
            return;
        }

        if (!usable()) {
            // With screenFrost on, usable() can only fail because the fog handler is inactive,
            // which is reported as the master switch.
            Diagnostics.skip(Diagnostics.FROST, FxConfig.screenFrost ? "master switch off" : "disabled");
            return;
        }
        if (shader == null && !loadFailed) {
            load();
        }
        // The event is left uncancelled here, so the vanilla frostbite layer still draws.
        if (shader == null) {
            Diagnostics.skip(Diagnostics.FROST, "shader failed to load, vanilla overlay kept");
            return;
        }

        // Cancelled even when nothing is drawn, so the vanilla overlay never shows.
        event.setCanceled(true);

        final float c = cover();
        // Below 0.004 nothing is drawn, but the event is already cancelled, so the screen shows no
        // frost at all.
        if (c < 0.004f) {
            Diagnostics.skip(Diagnostics.FROST, "not cold");
            return;
        }

        draw(event.getGuiGraphics(), c);

        // The detail string is formatted only when Diagnostics.detail() is true.
        Diagnostics.mark(Diagnostics.FROST,
                Diagnostics.detail() ? String.format("cover %.2f (freeze %.2f, storm %.2f)", c, freeze, storm) : null);
    }

    private static void draw(final GuiGraphics graphics, final float c) {
        final Window window = Minecraft.m_91087_().m_91268_();

        // Runs before the texture is bound so a resized window gets its new map in the same frame.
        fit(window);

        graphics.m_280262_();
        CaptureHook.probeBegin("screen_frost");

        // Depth test and depth writes are off so the layer covers everything, with standard alpha
        // blending.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        if (vao == 0) {
            vao = GlStateManager._glGenVertexArrays();
        }
        GlStateManager._glBindVertexArray(vao);
        // Binds the program directly through ProgramManager instead of going through the shader's
        // own apply path.
        ProgramManager.m_85578_(shader.m_108943_());

        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._bindTexture(map);

        // Screen packs a window value from m_85449_ multiplied by mapCell, the value from
        // m_85442_, and the map width and height in texels; Frost carries the cover in its first
        // component.
        GL20.glUniform4f(screenUniform, (float) window.m_85449_() * mapCell, window.m_85442_(), mapW, mapH);
        GL20.glUniform4f(frostUniform, c, 0.0f, 0.0f, 0.0f);

        // Three vertices with no attributes set on the VAO, so the shader itself must place the
        // triangle.
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);

        // Afterwards the depth test and depth writes are left on and blending off, whatever they
        // were before.
        GlStateManager._bindTexture(0);
        shader.m_173362_();
        BufferUploader.m_231208_();
        GlStateManager._glBindVertexArray(0);

        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();

        CaptureHook.probeEnd("screen_frost");
    }

    /**
     * Upper bound on texels in the frost map; larger windows get coarser
     * cells.
     */
    private static final int MAX_TEXELS = 1_500_000;

    private static void fit(final Window window) {
        // Finds the smallest cell size k with pixels / k² at most MAX_TEXELS: 1920x1080
        // (2,073,600) gives k = 2, and 3840x2160 needs k = 3 (921,600 texels).
        int k = 1;
        final long pixels = (long) window.m_85445_() * window.m_85446_();
        while (pixels / ((long) k * k) > MAX_TEXELS) {
            k++;
        }
        // Ceiling division keeps a texel for partial cells at the right and bottom, e.g. height
        // 1081 with k = 2 gives 541 rows.
        final int w = (window.m_85445_() + k - 1) / k;
        final int h = (window.m_85446_() + k - 1) / k;
        // An existing texture built for the same grid is kept as is.
        if (map != 0 && w == mapW && h == mapH && k == mapCell) {
            return;
        }

        mapW = w;
        mapH = h;
        mapCell = k;
        build(w, h);

        // Two bytes per texel: the red channel holds the threshold and the green channel the kind.
        final ByteBuffer data = BufferUtils.createByteBuffer(w * h * 2);
        for (int i = 0; i < w * h; i++) {
            // Smaller threshold = arrives at lower freeze.
            final int threshold = arrival[i] > 1.0f ? 0 : Mth.m_14045_(Math.round(arrival[i] * 255.0f), 1, 255);
            data.put((byte) threshold);
            data.put(kind[i]);
        }
        data.flip();
        // The float arrays are only needed during packing, so they are released right after.
        arrival = null;
        kind = null;

        if (map == 0) {
            map = GlStateManager._genTexture();
        }
        GlStateManager._bindTexture(map);
        // Nearest filtering keeps neighbouring thresholds and kind codes from being blended into
        // values that mean nothing.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        // Rows are w * 2 bytes and need not be a multiple of 4 (w = 961 gives 1922), so alignment
        // is 1 during upload and restored to 4 after.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 1);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RG8, w, h, 0, GL30.GL_RG, GL11.GL_UNSIGNED_BYTE, data);
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
        GlStateManager._bindTexture(0);
    }

    // ---------------------------------------------------------------------
    // Growth - each texel stores the cover at which it frosts over (its
    // arrival; above 1 means never).
    //
    // A dithered gradient creeps in from the edges and corners, branching
    // crystals grow from the corners and along the edges, and small star
    // crystals are scattered over the early gradient.
    //
    // Kind: 0 = gradient, 1 = crystal, 2 = outline ring next to a crystal,
    // arriving just after the crystal it borders.
    // ---------------------------------------------------------------------

    private static void build(final int w, final int h) {
        // Every texel starts at 2.0 (never) and kind 0 (gradient).
        arrival = new float[w * h];
        kind = new byte[w * h];
        Arrays.fill(arrival, 2.0f);

        // A fixed seed makes every rebuild at a given size produce the same pattern.
        final RandomSource random = RandomSource.m_216335_(20241027L);
        final float aspect = (float) w / h;
        // Scales branch spacing with resolution, e.g. h = 720 gives 3.
        final float unit = h / 240.0f;

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Coordinates are normalised by height, so px runs 0 to aspect and py 0 to 1; edge
                // is the distance to the nearest side, corner the distance to the nearest corner.
                final float px = (x + 0.5f) / h;
                final float py = (y + 0.5f) / h;
                final float edge = Math.min(Math.min(px, aspect - px), Math.min(py, 1.0f - py));
                final float cx = Math.min(px, aspect - px);
                final float cy = Math.min(py, 1.0f - py);
                final float corner = Mth.m_14116_(cx * cx + cy * cy);

                // Two noise octaves weighted 0.7 and 0.3, centred to lie in [-0.5, 0.5).
                final float wobble = noise(px * 14.0f, py * 14.0f, 3) * 0.7f
                        + noise(px * 31.0f, py * 31.0f, 9) * 0.3f - 0.5f;
                // Reaches 1 at 0.13 from a side or 0.5 from a corner, whichever is smaller, before
                // the wobble bends the front.
                float field = Math.min(edge / 0.13f, corner / 0.5f) + wobble * 0.5f;

                // Ordered dither is added to the arrival so the packed byte
                // carries it.
                final float bayer = BAYER[(y & 3) * 4 + (x & 3)] / 16.0f - 0.5f;
                // The outermost texels arrive near 0.2; a field of 0.5 maps to 0.6 before dither.
                // Texels past 1 keep 2.0, and the floor of 0.03 keeps every frosting texel above
                // zero.
                field = 0.2f + 0.8f * Math.max(field, 0.0f) + bayer * 0.12f;
                if (field <= 1.0f) {
                    arrival[y * w + x] = Math.max(field, 0.03f);
                }
            }
        }

        // Primaries: five crystals fan inward from each corner.
        final float sproutSpacing = h * 0.12f;
        // Only depth-0 stems use this width; plot then also fills the right and lower neighbours.
        float thickness = 2.0f;
        for (int corner = 0; corner < 4; corner++) {
            // Bit 0 of corner picks the left or right side and bit 1 the top or bottom, starting
            // one texel inside the map.
            final float startX = (corner & 1) == 0 ? 1.0f : w - 2.0f;
            final float startY = (corner & 2) == 0 ? 1.0f : h - 2.0f;
            // Points from the start toward the map centre.
            final float inward = (float) Math.atan2(h * 0.5f - startY, w * 0.5f - startX);
            for (int k = 0; k < 5; k++) {
                // The five crystals fan out at offsets of -0.72 to 0.72 rad from the inward angle,
                // each jittered by up to ±0.07.
                final float spread = (k - 2) * 0.36f + (random.m_188501_() - 0.5f) * 0.14f;
                // Base length is 0.30h to 0.44h, scaled 1.15 for the middle crystal, 0.9 for k = 1
                // and 3, and 0.8 for k = 0 and 4; for h = 720 with a mid random value, k = 2 gives
                // about 306 texels.
                final float length = h * (0.30f + 0.14f * random.m_188501_()) * (k == 2 ? 1.15f : 1.0f - 0.1f * Math.abs(k - 2));
                // The rate spreads 0.55 / 1.45 ≈ 0.38 of arrival over the stem, so its tip lands
                // about 0.38 after its random start of 0 to 0.12.
                grow(w, h, random, unit, startX, startY, inward + spread, length,
                        0, random.m_188501_() * 0.12f, 0.55f / (length * 1.45f), thickness);
            }
        }

        // Edge band: shorter, later sprouts spaced along each edge.
        for (int edge = 0; edge < 4; edge++) {
            // Edges 0 and 1 are the top and bottom rows, 2 and 3 the left and right columns; the
            // inward angle points into the screen.
            final boolean horizontal = edge < 2;
            final float run = horizontal ? w : h;
            // About one sprout per 0.12h: at 1280x720 the spacing is 86.4, giving 15 sprouts along
            // the top and 8 along a side, each placed 20-80% through its slot.
            final int seeds = Math.max(1, Math.round(run / sproutSpacing));
            for (int k = 0; k < seeds; k++) {
                final float t = run * (k + 0.2f + 0.6f * random.m_188501_()) / seeds;
                final float sx = horizontal ? t : (edge == 2 ? 1.0f : w - 2.0f);
                final float sy = horizontal ? (edge == 0 ? 1.0f : h - 2.0f) : t;
                final float inward = horizontal
                        ? (edge == 0 ? (float) Math.PI * 0.5f : -(float) Math.PI * 0.5f)
                        : (edge == 2 ? 0.0f : (float) Math.PI);
                // Shorter than the primaries (0.10h to 0.22h) and starting later (0.22 to 0.52),
                // with up to ±0.45 rad of extra angle.
                final float length = h * (0.10f + 0.12f * random.m_188501_());
                grow(w, h, random, unit, sx, sy, inward + (random.m_188501_() - 0.5f) * 0.9f,
                        length, 0, 0.22f + 0.30f * random.m_188501_(), 0.45f / (length * 1.45f), thickness);
            }
        }

        // Satellites: small stars where the frost arrives early, each just
        // after the frost around it. One in three is larger (radius 3).
        for (int i = 0; i < 70; i++) {
            // Keeps stars at least three texels from the left and top; Math.max keeps the bound
            // positive on maps six texels wide or less.
            final int x = 3 + random.m_188503_(Math.max(1, w - 6));
            final int y = 3 + random.m_188503_(Math.max(1, h - 6));
            final float front = arrival[y * w + x];
            // Skips spots that frost late or never (2.0).
            if (front > 0.85f) {
                continue;
            }
            final boolean big = random.m_188503_(3) == 0;
            // Radius 2 plots 13 texels and radius 3 plots 21.
            star(w, h, x, y, big ? 3 : 2, front + 0.04f);
        }

        // Runs last so rings border every crystal, stars included.
        outline(w, h);
    }

    /**
     * Walks a crystal stem one texel at a time, recursing into side
     * branches up to three levels deep.
     */
    private static void grow(final int w, final int h, final RandomSource random, final float unit,
            float x, float y, float angle, final float length, final int depth,
            final float start, final float rate, final float thickness) {
        float dx = Mth.m_14089_(angle);
        float dy = Mth.m_14031_(angle);
        // Fork spacing shrinks with depth and grows with resolution: at h = 720 a stem forks every
        // 18 texels or so.
        final float spacing = (depth == 0 ? 6.0f : depth == 1 ? 4.5f : 3.4f) * Math.max(unit, 1.0f);
        // The first fork comes at 60% of the spacing; the side is picked at random and then
        // alternates.
        float next = spacing * 0.6f;
        boolean left = random.m_188499_();

        // Arrival rises linearly along the stem, so frost creeps outward as the cover grows.
        for (float s = 0.0f; s < length; s += 1.0f) {
            plot(w, h, Math.round(x), Math.round(y), start + s * rate, depth == 0 ? thickness : 1.0f);
            x += dx;
            y += dy;
            // The walk stops once the point is more than 2 texels outside the map; put clips any
            // overhang.
            if (x < -2 || y < -2 || x > w + 2 || y > h + 2) {
                return;
            }

            // The heading wanders by up to ±0.035 rad per step.
            angle += (random.m_188501_() - 0.5f) * 0.07f;
            dx = Mth.m_14089_(angle);
            dy = Mth.m_14031_(angle);

            // Stems at depth 3 never fork, so depths run 0 to 3.
            if (depth >= 3 || s < next) {
                continue;
            }
            // The next fork comes 0.8 to 1.2 spacings later.
            next += spacing * (0.8f + 0.4f * random.m_188501_());

            // Every child is shorter than the remaining stem.
            final float reach = (length - s) * (depth == 0 ? 0.6f : 0.55f);
            // Forks shorter than 3 texels are skipped; a 306-texel stem forking at s = 18 gives a
            // 172.8-texel child.
            if (reach < 3.0f) {
                continue;
            }
            left = !left;
            // Wide forks (0.85-1.2 rad), alternating sides.
            final float turn = (left ? 1.0f : -1.0f) * (0.85f + 0.35f * random.m_188501_());
            // The child starts at the stepped position and inherits the arrival at the fork and
            // the same rate, so its timing continues the parent's.
            grow(w, h, random, unit, x, y, angle + turn, reach, depth + 1, start + s * rate, rate, 1.0f);
        }
    }

    /**
     * Axis arms reach the full radius and diagonal arms one less, all with the same arrival.
     */
    private static void star(final int w, final int h, final int cx, final int cy, final int reach, final float front) {
        plot(w, h, cx, cy, front, 1.0f);
        for (int i = 1; i <= reach; i++) {
            plot(w, h, cx + i, cy, front, 1.0f);
            plot(w, h, cx - i, cy, front, 1.0f);
            plot(w, h, cx, cy + i, front, 1.0f);
            plot(w, h, cx, cy - i, front, 1.0f);
        }
        for (int i = 1; i < reach; i++) {
            plot(w, h, cx + i, cy + i, front, 1.0f);
            plot(w, h, cx - i, cy + i, front, 1.0f);
            plot(w, h, cx + i, cy - i, front, 1.0f);
            plot(w, h, cx - i, cy - i, front, 1.0f);
        }
    }

    private static void plot(final int w, final int h, final int x, final int y, final float t, final float thickness) {
        put(w, h, x, y, t);
        // Thick stems plot three texels per step.
        if (thickness > 1.5f) {
            put(w, h, x + 1, y, t);
            put(w, h, x, y + 1, t);
        }
    }

    private static void put(final int w, final int h, final int x, final int y, final float t) {
        if (x < 0 || y < 0 || x >= w || y >= h) {
            return;
        }
        final int i = y * w + x;
        // Overlapping crystals keep the earliest arrival, while gradient and ring texels are
        // overwritten even when they arrived earlier.
        if (kind[i] == 1 && arrival[i] <= t) {
            return;
        }
        arrival[i] = t;
        kind[i] = 1;
    }

    private static void outline(final int w, final int h) {
        // A separate array keeps newly marked ring texels from counting as neighbours in the same
        // pass.
        final float[] ring = new float[w * h];
        Arrays.fill(ring, 2.0f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                final int i = y * w + x;
                if (kind[i] == 1) {
                    continue;
                }
                // Earliest arrival among the four neighbouring crystals; 2.0 means none.
                float best = 2.0f;
                if (x > 0 && kind[i - 1] == 1) {
                    best = Math.min(best, arrival[i - 1]);
                }
                if (x < w - 1 && kind[i + 1] == 1) {
                    best = Math.min(best, arrival[i + 1]);
                }
                if (y > 0 && kind[i - w] == 1) {
                    best = Math.min(best, arrival[i - w]);
                }
                if (y < h - 1 && kind[i + w] == 1) {
                    best = Math.min(best, arrival[i + w]);
                }
                ring[i] = best;
            }
        }
        for (int i = 0; i < w * h; i++) {
            if (ring[i] > 1.0f) {
                continue;
            }
            // A ring frosts 0.004 after the earliest crystal next to it.
            arrival[i] = ring[i] + 0.004f;
            kind[i] = 2;
        }
    }

    private static final int[] BAYER = {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5};

    /** Smooth value noise, deterministic per seed. */
    private static float noise(final float x, final float y, final int seed) {
        final int ix = (int) Math.floor(x);
        final int iy = (int) Math.floor(y);
        float fx = x - ix;
        float fy = y - iy;
        // The fraction is eased with 3f² - 2f³ so the noise has no visible creases at cell
        // borders.
        fx = fx * fx * (3.0f - 2.0f * fx);
        fy = fy * fy * (3.0f - 2.0f * fy);
        final float a = hash(ix, iy, seed);
        final float b = hash(ix + 1, iy, seed);
        final float c = hash(ix, iy + 1, seed);
        final float d = hash(ix + 1, iy + 1, seed);
        // The four corner hashes are blended with the eased fractions through Mth.m_14179_.
        return Mth.m_14179_(fy, Mth.m_14179_(fx, a, b), Mth.m_14179_(fx, c, d));
    }

    private static float hash(final int x, final int y, final int seed) {
        // Integer arithmetic wraps on overflow; the low 24 bits over 2^24 give a value in [0, 1).
        int h = x * 374761393 + y * 668265263 + seed * 1442695041;
        h = (h ^ (h >>> 13)) * 1274126177;
        h ^= h >>> 16;
        return (h & 0xFFFFFF) / 16777216.0f;
    }

    private static void load() {
        try {
            final ShaderInstance loaded = new ShaderInstance(Minecraft.m_91087_().m_91098_(), SHADER,
                    DefaultVertexFormat.f_85814_);
            final int id = loaded.m_108943_();
            screenUniform = GlStateManager._glGetUniformLocation(id, "Screen");
            frostUniform = GlStateManager._glGetUniformLocation(id, "Frost");
            // The FrostMap sampler is pinned to unit 0 once, matching the GL_TEXTURE0 bind in
            // draw.
            ProgramManager.m_85578_(id);
            GlStateManager._glUniform1i(GlStateManager._glGetUniformLocation(id, "FrostMap"), 0);
            loaded.m_173362_();
            shader = loaded;
        } catch (IOException | RuntimeException e) {
            loadFailed = true;
            Diagnostics.LOG.error("[atmosphere] screen frost shader failed to load", e);
        }
    }
}
