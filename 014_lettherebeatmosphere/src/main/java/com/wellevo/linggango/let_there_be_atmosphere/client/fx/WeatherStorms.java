package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL20;

/**
 * Blizzard and sandstorm weather for the dynamic fog: thickens the fog toward a
 * storm-tinted haze, draws the storm particles, and plays a howling wind loop.
 *
 * Sandstorms form in hot biomes without precipitation while it rains; blizzards
 * form in snowy biomes during thunder. Both fade out with reduced sky exposure,
 * and everything stands down while a shader pack is active.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class WeatherStorms {
    /**
     * Static holder only; all state is class-level and updated from the client tick and render
     * events.
     */
    private WeatherStorms() {
    }

    private static final ResourceLocation ATLAS =
            new ResourceLocation("let_there_be_atmosphere", "textures/fx/storm_air.png");

    // --- exposed state, updated once per client tick -------------------------

    private static ClientLevel lastLevel;
    /**
     * Storm fullness in [0, 1], eased toward its target by ease() each tick; smooth() shapes it
     * before use.
     */
    private static float blizzardWeather;
    private static float sandWeather;
    /**
     * Sky exposure in [0, 1], eased 12% per tick toward the sky-light estimate; zero in dimensions
     * without skylight.
     */
    private static float exposure;
    /** Fog end distance the storm pulls the far plane toward. */
    private static float fogEnd = 256.0f;

    // --- Fog-engine queries ----------------------------------------------------

    public static float blizzard() {
        // Smoothed weather times sky exposure, both updated on the client tick.
        return smooth(blizzardWeather) * exposure;
    }

    public static float sandstorm() {
        return smooth(sandWeather) * exposure;
    }

    /**
     * Smoothstep for inputs in [0, 1]: 0 stays 0, 0.5 stays 0.5, 1 stays 1, and 0.25 becomes
     * 0.15625, so onsets and endings are gentle.
     */
    private static float smooth(float x) {
        return x * x * (3.0f - 2.0f * x);
    }

    /** The current weather if its effect is enabled, else 0. */
    private static float blizzardShown() { return FxConfig.blizzard ? blizzard() : 0f; }
    private static float sandShown() { return FxConfig.sandstorm ? sandstorm() : 0f; }

    /** Dynamic engine owns the fog, and no shader pack is active. */
    private static boolean usable() {
        // Every effect here (fog, particles and howl) is gated on this.
        return DynamicFogHandler.active() && !ColorGrade.shaderPackActive();
    }

    public static void onWeatherStormsTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null) {
            blizzardWeather = 0f;
            sandWeather = 0f;
            exposure = 0f;
            lastLevel = null;
            // Passing zero volume lets a playing howl fade itself out rather than stop abruptly.
            retune(0f, 1f);
            return;
        }
        if (level != lastLevel) {
            // A new world — or a dimension change within one, with no level-less
            // gap for the branch above to catch — must not inherit the last
            // world's storm fullness. The ground reference is reset too, so the
            // first tick's blend doesn't drag particles from the old floor.
            lastLevel = level;
            blizzardWeather = 0f;
            sandWeather = 0f;
            // Snapping here skips the easing below for the first tick, so particles don't drift up
            // from the old world's floor.
            groundRef = (float) Math.floor(player.m_20186_() + 0.05);
        }
        // The +0.05 keeps feet a hair below a block top on that block (63.97 floors to 64). The
        // reference then eases 15% of the gap per tick, so steps and jumps don't jerk the near
        // band.
        groundRef += ((float) Math.floor(player.m_20186_() + 0.05) - groundRef) * 0.15f;

        float rain = level.m_46722_(1.0f);
        float thunder = level.m_46661_(1.0f);
        float snowWeather = 0f;
        float sandTarget = 0f;
        if (level.m_6042_().f_223549_()) {
            BlockPos pos = player.m_20183_();
            Biome biome = level.m_204166_(pos).m_203334_();
            Biome.Precipitation precipitation = biome.m_264600_(pos);
            if (precipitation == Biome.Precipitation.SNOW) {
                // Thunder snow blows in as a storm; gentle flurries stay flakes.
                snowWeather = Mth.m_14036_((thunder - 0.2f) / 0.4f, 0f, 1f);
            } else if (precipitation == Biome.Precipitation.NONE && biome.m_47554_() >= 0.5f) {
                // Rain ramps from 0.05 to 0.5, scaled by 0.6 without thunder up to 1.0 with full
                // thunder; rain 0.275 and no thunder gives 0.5 × 0.6 = 0.3.
                sandTarget = Mth.m_14036_((rain - 0.05f) / 0.45f, 0f, 1f) * (0.6f + 0.4f * thunder);
            }
            // Open-sky exposure from the sky light level (no raycast needed).
            float sky = Mth.m_14036_((level.m_45517_(LightLayer.SKY, pos) - 8f) / 7f, 0f, 1f);
            exposure += (sky - exposure) * 0.12f;
        } else {
            // Without skylight the storm vanishes at once instead of easing out.
            exposure = 0f;
        }

        // Ease toward the targets at bounded rates.
        blizzardWeather = ease(blizzardWeather, snowWeather);
        sandWeather = ease(sandWeather, sandTarget);

        float snow = blizzardShown();
        float sand = sandShown();
        float t = Wind.seconds(level, 1f);
        float gust = Wind.gust(t);
        // Howl: blizzard howls keen, sandstorm moans low — same layer, different voice.
        if (snow > 0.01f && usable())
            retune(0.20f * snow * (float) Mth.m_14008_(FxConfig.blizzardStrength, 0.0, 1.5) * (0.75f + 0.5f * gust), 0.50f + 0.12f * gust);
        else if (sand > 0.01f && usable())
            retune(0.17f * sand * (float) Mth.m_14008_(FxConfig.sandstormStrength, 0.0, 1.5) * (0.75f + 0.5f * gust), 0.72f + 0.10f * gust);
        else
            retune(0f, howlPitch);
        if (snow > 0.01f || sand > 0.01f) {
            // Blizzard heaviness reaches 1 at strength 1.5. Sand mixes strength and thunder:
            // strength 1 and full thunder gives 1.1, clamped to 1.
            float heavy = Mth.m_14036_(snow > sand ? (float) FxConfig.blizzardStrength / 1.5f : (float) FxConfig.sandstormStrength * 0.65f + thunder * 0.45f, 0f, 1f);
            boolean stormRange = FxConfig.stormRange;
            // Blizzard: 64 to 40 blocks with range on, 40 to 28 off. Sand: 62 to 36, or 45 to 25.
            // When no storm shows, the last value is kept, but fogK() is then near zero.
            fogEnd = snow > sand
                    ? Mth.m_14179_(heavy, stormRange ? 64f : 40f, stormRange ? 40f : 28f)
                    : stormRange ? 62f - 26f * heavy : 45f - 20f * heavy;
        }
    }

    /** Storms build slowly and clear a little faster, so the fog never snaps. */
    private static final float RISE = 0.005f;
    private static final float FALL = 0.0075f;

    /**
     * The step is bounded to [-FALL, RISE] per tick. At 20 ticks per second, 0 to 1 takes 200
     * ticks (10 s) and 1 to 0 about 134 ticks.
     */
    private static float ease(float current, float target) {
        return current + Mth.m_14036_(target - current, -FALL, RISE);
    }

    // --- Howler (both storms share the layer) -----------------------------------

    private static float howlVolume;
    private static float howlPitch = 1f;
    private static Howl howl;

    /**
     * Pitch and volume are always recorded; a new loop starts only when the volume is audible and
     * there is no howl yet or the old one reports m_7801_().
     */
    private static void retune(float volume, float pitch) {
        howlPitch = pitch;
        howlVolume = volume;
        if (volume > 0.004f && (howl == null || howl.m_7801_())) {
            howl = new Howl();
            Minecraft.m_91087_().m_91106_().m_120367_(howl);
        }
    }

    private static final class Howl extends AbstractTickableSoundInstance {
        Howl() {
            super(SoundEvents.f_11886_, SoundSource.WEATHER, RandomSource.m_216327_());
            f_119578_ = true;
            f_119579_ = 0;
            // Starts near silent at half pitch, then eases 10% per tick toward the shared targets:
            // a fade-in.
            f_119573_ = 0.01f;
            f_119574_ = 0.5f;
            f_119582_ = true;
            f_119580_ = SoundInstance.Attenuation.NONE;
        }

        @Override
        public void m_7788_() {
            f_119573_ += (howlVolume - f_119573_) * 0.1f;
            f_119574_ += (howlPitch - f_119574_) * 0.1f;
            // The 0.004 threshold matches retune(), so a howl that stops here is restarted as soon
            // as volume rises again.
            if (howlVolume <= 0.004f && f_119573_ < 0.006f)
                m_119609_();
        }
    }

    // --- Fog engine: thicken toward a biome-tinted storm haze ------------------

    /** Storm-haze tints: cold blue-white for snow, sand-beige for dust. */
    private static final float[] SNOW_FOG = {0.8627451f, 0.9098039f, 0.9490196f};
    private static final float[] SAND_FOG = {0.8901961f, 0.76862746f, 0.6039216f};

    public static float fogK() {
        if (!usable())
            return 0f;
        return Math.max(blizzardShown(), sandShown());
    }

    public static float fogNear(float near) {
        float k = fogK();
        // The near plane is pulled toward 5% of fogEnd, never further out; for fogEnd 40 that is 2
        // blocks.
        return k > 0.001f ? Mth.m_14179_(k, near, Math.min(near, fogEnd * 0.05f)) : near;
    }

    public static float fogFar(float far) {
        float k = fogK();
        // min() ensures a storm only ever brings the fog closer.
        return k > 0.001f ? Mth.m_14179_(k, far, Math.min(far, fogEnd)) : far;
    }

    /** Storm-haze color at its intensity, or null when no storm is shown. */
    public static float[] fogColor(ClientLevel level, float partialTick, float r, float g, float b) {
        float snow = usable() ? blizzardShown() : 0f;
        float sand = usable() ? sandShown() : 0f;
        // Snow wins ties in the tint choice below.
        float k = Math.max(snow, sand);
        if (k <= 0.001f)
            return null;
        float[] base = snow >= sand ? SNOW_FOG : SAND_FOG;
        // Darken toward night and thunder.
        float day = Mth.m_14036_((Mth.m_14089_(level.m_46942_(partialTick) * (float) (Math.PI * 2)) + 0.15f) / 0.5f, 0f, 1f);
        day = day * day * (3.0f - 2.0f * day);
        // Haze brightness runs from 0.07 at night to 0.80 by day; thunder takes off up to 20%.
        float luma = Mth.m_14179_(day, 0.07f, 0.80f) * (1.0f - 0.2f * level.m_46661_(partialTick));
        float gray = 0.299f * base[0] + 0.587f * base[1] + 0.114f * base[2];
        // Rescales the tint so its Rec. 601 luma equals luma. The snow tint's gray is about 0.90,
        // so full day gives norm ≈ 0.89. Channels are then capped at 1.
        float norm = luma / gray;
        // Blend at most 92 % toward the haze.
        float mix = Math.min(1.0f, k) * 0.92f;
        FOG_OUT[0] = Mth.m_14179_(mix, r, Math.min(1.0f, base[0] * norm));
        FOG_OUT[1] = Mth.m_14179_(mix, g, Math.min(1.0f, base[1] * norm));
        FOG_OUT[2] = Mth.m_14179_(mix, b, Math.min(1.0f, base[2] * norm));
        return FOG_OUT;
    }

    /**
     * Shared output array: each call overwrites it, so callers must copy before calling again.
     */
    private static final float[] FOG_OUT = new float[3];

    // --- AFTER_WEATHER: the particles -------------------------------------------

    private static double driftX;
    private static double driftZ;
    /** Timestamp of the last drift update in nanoseconds, 0 before the first frame. */
    private static long driftAt;

    /** Ground level the near band is measured from, eased toward the floor each tick. */
    private static float groundRef;

    public static void onRenderWeatherStormsStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER)
            return;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        float snow = blizzardShown();
        float sand = sandShown();
        if (level == null || !usable() || LightTint.lightmap == null
                || !SkyProgram.STORM_AIR.ready()) {
            Diagnostics.skip(Diagnostics.BLIZZARD,
                    !FxConfig.blizzard ? "disabled" : "fog off, shader pack, or no shader");
            Diagnostics.skip(Diagnostics.SANDSTORM,
                    !FxConfig.sandstorm ? "disabled" : "fog off, shader pack, or no shader");
            return;
        }
        if (snow < 0.01f)
            Diagnostics.skip(Diagnostics.BLIZZARD, FxConfig.blizzard ? "no blizzard here" : "disabled");
        if (sand < 0.01f)
            Diagnostics.skip(Diagnostics.SANDSTORM, FxConfig.sandstorm ? "no sandstorm here" : "disabled");
        boolean snowDominant = snow >= sand;
        float dominant = snowDominant ? snow : sand;
        if (dominant < 0.01f)
            return;

        // Per-storm strength (0 hides that storm) and a global range toggle
        // (off = only the close ring is drawn).
        float strength = (float) Mth.m_14008_(snowDominant ? FxConfig.blizzardStrength : FxConfig.sandstormStrength, 0.0, 2.0);
        // Strength may go to 2 here; at full intensity and strength 2, 5200 × 2 = 10400 is capped
        // to 9000.
        int fine = (int) Math.min(9000, 5200 * dominant * strength);
        int large = (int) Math.min(900, (snowDominant ? 480 : 620) * dominant * strength);
        // Ring counts grow with strength only up to 1.5 times: full blizzard at strength 1.5 asks
        // 70 × 1.5 = 105 near particles, capped to 100.
        float reach = dominant * Math.min(strength, 1.5f);
        boolean wide = FxConfig.stormRange;
        int near = Math.min(100, Math.round((snowDominant ? 70 : 90) * reach));                // close ring
        int mid = wide ? Math.min(220, Math.round((snowDominant ? 160 : 200) * reach)) : 0; // middle ring
        int far = wide ? Math.min(80, Math.round((snowDominant ? 60 : 70) * reach)) : 0;   // distant ring
        int streaks = wide ? Math.min(300, Math.round((snowDominant ? 300 : 240) * reach)) : 0; // blown streaks
        // Six vertices per particle.
        int verts = (fine + large + near + mid + far + streaks) * 6;
        if (verts <= 0)
            return;

        float pt = event.getPartialTick();
        float t = Wind.seconds(level, pt);
        float gust = Wind.gust(t);
        float angle = Wind.angle(t);

        Camera camera = event.getCamera();
        Vec3 eye = camera.m_90583_();
        // Only the fractional eye offset enters the matrix; integer block positions go separately
        // as wrapped uniforms, keeping float values small far from the origin.
        double ix = Math.floor(eye.f_82479_);
        double iy = Math.floor(eye.f_82480_);
        double iz = Math.floor(eye.f_82481_);
        float rx = (float) (eye.f_82479_ - ix);
        float ry = (float) (eye.f_82480_ - iy);
        float rz = (float) (eye.f_82481_ - iz);

        Matrix4f mvp = event.getProjectionMatrix();
        MATRIX.set(mvp).mul(event.getPoseStack().m_85850_().m_252922_()).translate(-rx, -ry, -rz);

        Vector3f left = camera.m_252775_();
        Vector3f up = camera.m_253028_();
        int drawableHeight = Math.max(Minecraft.m_91087_().m_91385_().f_83916_, 1);
        // World size of one pixel at unit distance; the max() guards prevent division by zero. For
        // m11 = 1 and 1080 rows: about 0.00185.
        float pixelWorld = 2f / (Math.max(mvp.m11(), 0.01f) * drawableHeight);

        SkyProgram program = SkyProgram.STORM_AIR;
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        // The height texture is only bound while puddle heights are live.
        boolean sheltered = Puddles.heightsLive() && SkyHeights.texture() != 0;
        program.begin();
        SkyProgram.texture(2, sheltered ? SkyHeights.texture() : 0);
        SkyProgram.texture(1, LightTint.lightmap.m_117963_());
        SkyProgram.texture(0, SkyProgram.texture(ATLAS));
        MATRIX.get(UPLOAD);
        GL20.glUniformMatrix4fv(program.uniform(0), false, UPLOAD);
        // Cell phases wrap at the band repeats (56/28/56) so coordinates never
        // grow large; .w carries the wind time.
        GL20.glUniform4f(program.uniform(1), Math.floorMod((int) ix, 56), Math.floorMod((int) iy, 28), Math.floorMod((int) iz, 56), (float) (Wind.time() % 3600.0));
        GL20.glUniform4f(program.uniform(2), rx, ry, rz, pixelWorld);
        if (snowDominant) {
            GL20.glUniform4f(program.uniform(3), Mth.m_14089_(angle), Mth.m_14031_(angle), 15f * (0.8f + 0.4f * gust), 1.6f);
            GL20.glUniform4f(program.uniform(4), 0f, 1.6f, 1f, 0f);
            GL20.glUniform4f(program.uniform(6), 0.93f, 0.97f, 1.0f, 1f);
        } else {
            GL20.glUniform4f(program.uniform(3), Mth.m_14089_(angle), Mth.m_14031_(angle), 22f * (0.75f + 0.5f * gust), 0.5f);
            GL20.glUniform4f(program.uniform(4), 1f, 0.6f, 1f, 0f);
            GL20.glUniform4f(program.uniform(6), 0.93f, 0.78f, 0.55f, 1f);
        }
        // Advect the particle layers along the wind bearing, scaled by real
        // frame time (capped, and frozen while the game is paused).
        long nowNs = Util.m_137569_();
        // No drift on the first frame or while paused. The 0.25 s cap stops a hitch from jumping
        // the layers: a 16 ms frame at speed 15 moves about 0.24 blocks.
        float dt = driftAt == 0L || Minecraft.m_91087_().m_91104_() ? 0f : Math.min((nowNs - driftAt) / 1e9f, 0.25f);
        driftAt = nowNs;
        float spd = (snowDominant ? 15f * (0.8f + 0.4f * gust) : 22f * (0.75f + 0.5f * gust)) * dt;
        driftX += Mth.m_14089_(angle) * spd;
        driftZ += Mth.m_14031_(angle) * spd;
        // Drift accumulates unbounded as doubles and is wrapped only on upload.
        GL20.glUniform4f(program.uniform(15), wrap(driftX, 56), wrap(driftZ, 56), wrap(driftX * (snowDominant ? 0.85 : 1.0), 56), wrap(driftZ * (snowDominant ? 0.85 : 1.0), 56));
        // Further layers drift at fractions of the main speed, wrapped at their own repeats.
        GL20.glUniform4f(program.uniform(16), wrap(driftX * 0.35, 56), wrap(driftZ * 0.35, 56), wrap(driftX * 0.16, 160), wrap(driftZ * 0.16, 160));
        GL20.glUniform4f(program.uniform(17), wrap(driftX * 0.07, 384), wrap(driftZ * 0.07, 384), wrap(driftX * 0.9, 160), wrap(driftZ * 0.9, 160));
        GL20.glUniform4f(program.uniform(5), fine, large, near, mid);
        // Camera block position wrapped at the larger layer repeats (160 and 384).
        GL20.glUniform4f(program.uniform(11), Math.floorMod((int) ix, 160), Math.floorMod((int) iz, 160), Math.floorMod((int) ix, 384), Math.floorMod((int) iz, 384));
        // Camera block position (x, z, y) and whether the height texture is bound (.w).
        GL20.glUniform4f(program.uniform(12), (float) ix, (float) iz, (float) iy, sheltered ? 1f : 0f);
        GL20.glUniform4f(program.uniform(13), far, streaks, groundRef, 0f);
        GL20.glUniform2f(program.uniform(14), SkyHeights.centerX(), SkyHeights.centerZ());
        GL20.glUniform3f(program.uniform(7), -left.x(), -left.y(), -left.z());
        GL20.glUniform3f(program.uniform(8), up.x(), up.y(), up.z());
        float[] fc = RenderSystem.getShaderFogColor();
        GL20.glUniform4f(program.uniform(9), fc[0], fc[1], fc[2], 1f);
        GL20.glUniform4f(program.uniform(10), RenderSystem.getShaderFogStart(), RenderSystem.getShaderFogEnd(), 0f, 0f);
        program.draw(verts);
        program.end();

        // Restores the state changed above.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        int slot = snowDominant ? Diagnostics.BLIZZARD : Diagnostics.SANDSTORM;
        Diagnostics.mark(slot, Diagnostics.detail()
                ? String.format("intensity %.2f, %d+%d+%d, ring %d+%d+%d, fog end %.0f",
                dominant, fine, large, near, mid, far, streaks, fogEnd) : null);
    }

    private static float wrap(double v, double range) {
        // Result lies in [0, range) even for negative input: wrap(-3, 56) is 53.
        return (float) (v - Math.floor(v / range) * range);
    }

    private static final Matrix4f MATRIX = new Matrix4f();
    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(16);
}
