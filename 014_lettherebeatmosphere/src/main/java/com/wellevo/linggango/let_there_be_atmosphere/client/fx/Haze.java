package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeFx;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.GlStateManager;

import java.nio.ByteBuffer;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Ambient air distortion layers.
 * <ul>
 *   <li><b>Mirage</b> &ndash; in hot, sunlit, open spots under a clear sky,
 *       with a floor in ultra-warm dimensions.</li>
 *   <li><b>Lava-near</b> &ndash; strongest with a lava source within a couple
 *       of blocks.</li>
 *   <li><b>Cold air</b> &ndash; in cold biomes under open sky, strongest while
 *       snowing.</li>
 * </ul>
 * <p>
 * This holds the targets, the smoothed levels, the timings, and the noise
 * texture they sample.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class Haze
{
    private Haze() {}

    /** How far to look for lava, horizontally, in blocks. */
    private static final int REACH = 10;
    /** Vertical scan bounds, in blocks. */
    private static final int BELOW = 8, ABOVE = 3;

    /** The mirage: displacement ceiling, in pixels at 1080 lines (at strength 1). */
    private static final float MIRAGE_PIXELS = 5.0f;
    /** Same for the lava-near shimmer. */
    private static final float NEAR_PIXELS = 4.0f;
    /** Same for cold air. */
    private static final float COLD_PIXELS = 7.0f;

    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();

    private static float lavaNear;                       // raw, cached
    private static float mirageTarget, nearTarget;
    private static float coldTarget;
    private static float mirage, near;                   // smoothed
    private static float cold;
    private static long frameAt;
    private static int ticks;

    /** Lava re-scan interval, in ticks. */
    private static final int SCAN_INTERVAL = 10;

    /** The noise texture's side, in texels. */
    private static final int NOISE = 64;
    private static int noise;                            // texture id, built on demand

    // ---- Activity ------------------------------------------------------------

    /** Whether any haze is wanted this frame at all. */
    static boolean wanted()
    {
        // Stays true while either toggle is on and a level is still easing down above 0.003, so
        // the fade-out finishes after every target has dropped to 0.
        return (BiomeFx.on(FxConfig.heatHaze, BiomeFx.HEAT_HAZE) || BiomeFx.on(FxConfig.coldAir, BiomeFx.COLD_AIR))
                && (mirage + near + cold > 0.003f || mirageTarget + nearTarget + coldTarget > 0);
    }

    public static void onHazeTick(TickEvent.ClientTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null || !DynamicFogHandler.active()
                || (!BiomeFx.on(FxConfig.heatHaze, BiomeFx.HEAT_HAZE) && !BiomeFx.on(FxConfig.coldAir, BiomeFx.COLD_AIR)))
        {
            // Zeroing the targets instead of the levels lets update() ease the haze out. Nothing
            // pops off.
            coldTarget = nearTarget = mirageTarget = 0;
            return;
        }
        // While paused the targets keep their last values, so the haze holds steady instead of
        // fading.
        if (mc.m_91104_()) return;

        CURSOR.m_122178_(player.m_146903_(), Mth.m_14107_(player.m_20188_()), player.m_146907_());
        float temp = level.m_204166_(CURSOR).m_203334_().m_47554_();
        // Openness is 0 unless the dimension flag holds. Otherwise it ramps on the sky light at
        // eye height, between 4 and 12.
        float openness = level.m_6042_().f_223549_()
                ? SkyGlow.smooth(4, 12, level.m_45517_(LightLayer.SKY, CURSOR)) : 0.0f;
        float clearness = 1.0f - level.m_46722_(1.0f);
        float sunness = Mth.m_14089_(level.m_46942_(1.0f) * 6.2831855f); // 0 at the horizons, 1 at midday

        if (BiomeFx.on(FxConfig.heatHaze, BiomeFx.HEAT_HAZE))
        {
            boolean nether = level.m_6042_().f_63857_();
            float sunnyHere = SkyGlow.smooth(1.0f, 2.0f, temp) * SkyGlow.smooth(0.1f, 0.5f, sunness)
                    * clearness * openness;
            // The nether flag sets a floor of 0.5 for mirage and 0.3 for lava-near, before the
            // strength setting scales them.
            mirageTarget = Math.max(sunnyHere, nether ? 0.5f : 0.0f)
                    * (float) BiomeFx.amount(FxConfig.heatHazeStrength, BiomeFx.HEAT_HAZE);

            // The lava scan is costly, so it runs every 10th tick and lavaNear is reused in
            // between. The count only advances while heat haze is on and the game is not paused.
            // After the int wraps, the remainder goes negative but still hits 0 every 10 ticks.
            if (++ticks % SCAN_INTERVAL == 0) lavaNear = lavaNearness(level, player.m_20183_());
            nearTarget = Math.max(lavaNear, nether ? 0.3f : 0.0f)
                    * (float) BiomeFx.amount(FxConfig.heatHazeStrength, BiomeFx.HEAT_HAZE);
        }
        else mirageTarget = nearTarget = 0.0f;

        // Cold air gates: a cold biome and open sky. Snow sells it.
        if (BiomeFx.on(FxConfig.coldAir, BiomeFx.COLD_AIR))
        {
            Biome biome = level.m_204166_(CURSOR).m_203334_();
            // Snowing needs both the level's weather flag and a snow precipitation result at the
            // eye position. Otherwise the cold target drops to 0.45 of its value.
            boolean snowing = level.m_46471_() && biome.m_264600_(CURSOR) == Biome.Precipitation.SNOW;
            // The edges are passed high then low, so this ramp runs opposite to the heat ramp
            // above.
            coldTarget = SkyGlow.smooth(0.2f, -0.2f, temp) * openness
                    * (snowing ? 1.0f : 0.45f)
                    * (float) BiomeFx.amount(FxConfig.coldAirStrength, BiomeFx.COLD_AIR);
        }
        else coldTarget = 0;
    }

    /** Per-frame easing, so the haze fades in and out rather than popping. */
    static void update()
    {
        long now = Util.m_137569_();
        // The first frame counts as 1 s. Longer stalls are clamped to 1 s. Because the step is 1 -
        // exp(-dt*k), easing is frame-rate independent and never overshoots. At 60 fps with k =
        // 0.8 it moves about 1.3% of the gap per frame, a time constant of 1.25 s. Lava-near uses
        // k = 2, a time constant of 0.5 s.
        float dt = frameAt == 0L ? 1.0f : Math.min((now - frameAt) / 1_000_000_000.0f, 1.0f);
        frameAt = now;
        mirage = Mth.m_14179_(1.0f - (float) Math.exp(-dt * 0.8f), mirage, mirageTarget);
        near = Mth.m_14179_(1.0f - (float) Math.exp(-dt * 2.0f), near, nearTarget);
        cold = Mth.m_14179_(1.0f - (float) Math.exp(-dt * 0.8f), cold, coldTarget);
    }

    // ---- Render-side accessors -----------------------------------------------

    /** Mirage displacement amplitude, as a fraction of screen height. */
    static float mirageAmp()
    {
        // At strength 1 this is 5/1080, about 0.0046 of screen height: 5 px at 1080 lines, 10 px
        // at 2160.
        return mirage * MIRAGE_PIXELS / 1080.0f;
    }

    /** Lava-near displacement amplitude, as a fraction of screen height. */
    static float nearAmp()
    {
        return near * NEAR_PIXELS / 1080.0f;
    }

    /** Cold-air displacement amplitude, as a fraction of screen height. */
    static float coldAmp()
    {
        return cold * COLD_PIXELS / 1080.0f;
    }

    /** Beat seconds, wrapped at 1000 to keep float precision. */
    static float seconds()
    {
        // Floats are coarse at large values, so this wraps to 0 every 1000 s. Anything sampling it
        // sees a jump at the wrap.
        return (float) (Tempo.seconds() % 1000.0);
    }

    // ---- Lava ----------------------------------------------------------------

    /**
     * 1.0 with a lava source within a couple of blocks, 0.0 at {@link #REACH}.
     * Scans the section storage directly, skipping sections that are empty or
     * cannot hold lava.
     */
    private static float lavaNearness(ClientLevel level, BlockPos feet)
    {
        // Holds the smallest squared distance. MAX_VALUE means no lava was found.
        int best = Integer.MAX_VALUE;
        int y0 = Math.max(feet.m_123342_() - BELOW, level.m_141937_());
        // Both ends are clamped to the level's height range, the top kept one below its upper
        // bound.
        int y1 = Math.min(feet.m_123342_() + ABOVE, level.m_151558_() - 1);

        // Loops over column indices (cx << 4 is a column's first block) covering feet ± REACH on
        // each axis.
        for (int cx = SectionPos.m_123171_(feet.m_123341_() - REACH);
                cx <= SectionPos.m_123171_(feet.m_123341_() + REACH); cx++)
        {
            for (int cz = SectionPos.m_123171_(feet.m_123343_() - REACH);
                    cz <= SectionPos.m_123171_(feet.m_123343_() + REACH); cz++)
            {
                LevelChunk chunk = level.m_7726_().m_62227_(cx, cz, false);
                // Unloaded columns are skipped, not treated as lava-free.
                if (chunk == null) continue;
                for (int cy = SectionPos.m_123171_(y0);
                        cy <= SectionPos.m_123171_(y1); cy++)
                {
                    LevelChunkSection section = chunk.m_183278_(chunk.m_151566_(cy));
                    // Rejects a whole section cheaply before the per-block loop.
                    if (section.m_188008_() || !section.m_63002_(Haze::lava)) continue;

                    // Intersect the section's 16³ box with the scan box, so only blocks in both
                    // are read.
                    int xa = Math.max(cx << 4, feet.m_123341_() - REACH);
                    int xb = Math.min((cx << 4) + 15, feet.m_123341_() + REACH);
                    int za = Math.max(cz << 4, feet.m_123343_() - REACH);
                    int zb = Math.min((cz << 4) + 15, feet.m_123343_() + REACH);
                    int ya = Math.max(cy << 4, y0);
                    int yb = Math.min((cy << 4) + 15, y1);
                    for (int y = ya; y <= yb; y++)
                        for (int z = za; z <= zb; z++)
                            for (int x = xa; x <= xb; x++)
                                if (lava(section.m_62982_(x & 15, y & 15, z & 15)))
                                {
                                    int dx = x - feet.m_123341_(), dy = y - feet.m_123342_(), dz = z - feet.m_123343_();
                                    // Fits easily in an int: at most 10² + 8² + 10² = 264.
                                    best = Math.min(best, dx * dx + dy * dy + dz * dz);
                                }
                }
            }
        }

        if (best == Integer.MAX_VALUE) return 0.0f;
        // Distance is the square root of the best squared distance. Within 2 blocks this gives 1.
        // At REACH it gives 0.
        return 1.0f - SkyGlow.smooth(2.0f, REACH, (float) Math.sqrt(best));
    }

    private static boolean lava(BlockState state)
    {
        return state.m_60819_().m_205070_(FluidTags.f_13132_);
    }

    // ---- Noise ---------------------------------------------------------------

    /**
     * The displacement texture: smooth, tileable value noise in two
     * independent channels (RG), linearly filtered and wrapped with GL_REPEAT.
     */
    static int noiseTexture()
    {
        // Built once on first use. Id 0 means not built yet.
        if (noise != 0) return noise;

        // 64 × 64 texels, 2 bytes each (R, G): 8192 bytes.
        ByteBuffer pixels = BufferUtils.createByteBuffer(NOISE * NOISE * 2);
        // Two independent 8x8 lattices, one per channel.
        float[] a = lattice(17L), b = lattice(91L);
        for (int y = 0; y < NOISE; y++)
        {
            for (int x = 0; x < NOISE; x++)
            {
                // Samples lie in [0, 1], so the rounded byte is 0..255. Values above 127 wrap
                // negative as Java bytes, but GL reads them unsigned.
                pixels.put((byte) Math.round(sample(a, x, y) * 255.0f));
                pixels.put((byte) Math.round(sample(b, x, y) * 255.0f));
            }
        }
        // Flip so GL reads the 8192 written bytes from position 0.
        pixels.flip();

        noise = GlStateManager._genTexture();
        GlStateManager._bindTexture(noise);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);
        SkyHeights.unpack();
        // Rows are NOISE × 2 bytes. Alignment 1 keeps the upload right for any NOISE. It is set
        // back to 4 afterwards.
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 1);
        // Two 8-bit channels, one per lattice.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RG8, NOISE, NOISE, 0,
                GL30.GL_RG, GL11.GL_UNSIGNED_BYTE, pixels);
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, 4);
        GlStateManager._bindTexture(0);

        Diagnostics.once("haze noise texture built");
        return noise;
    }

    private static float[] lattice(long seed)
    {
        float[] g = new float[8 * 8];
        Random rng = new Random(seed);
        for (int i = 0; i < g.length; i++) g[i] = rng.nextFloat();
        return g;
    }

    private static float sample(float[] g, int x, int y)
    {
        // 8 texels per lattice cell. For example, x = 12 gives fx = 1.5, ix = 1, tx = 0.5.
        float fx = x / (NOISE / 8.0f), fy = y / (NOISE / 8.0f);
        int ix = (int) fx, iy = (int) fy;
        float tx = fx - ix, ty = fy - iy;
        // Smoothstep 3t² − 2t³ gives zero slope at cell edges, so no creases show at lattice
        // lines.
        tx = tx * tx * (3.0f - 2.0f * tx);
        ty = ty * ty * (3.0f - 2.0f * ty);
        // & 7 wraps the lattice, so cell 7 blends back into cell 0. This makes the 64-texel
        // texture tile seamlessly under GL_REPEAT.
        float v00 = g[(iy & 7) * 8 + (ix & 7)];
        float v10 = g[(iy & 7) * 8 + ((ix + 1) & 7)];
        float v01 = g[((iy + 1) & 7) * 8 + (ix & 7)];
        float v11 = g[((iy + 1) & 7) * 8 + ((ix + 1) & 7)];
        return Mth.m_14179_(ty, Mth.m_14179_(tx, v00, v10), Mth.m_14179_(tx, v01, v11));
    }
}
