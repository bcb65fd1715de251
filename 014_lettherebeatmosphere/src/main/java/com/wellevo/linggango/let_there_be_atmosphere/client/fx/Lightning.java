package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Sky flash from lightning: a ring of short, decaying strokes, fed by lightning bolts joining
 * the client world and by {@link #sheet(float, float, float, float, int)}, and drawn as a glow
 * toward the most recent strike.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class Lightning {

    /**
     * Only static members; the class holds one shared flash state for the client.
     */
    private Lightning() {
    }

    /** Ring of recent strokes: a thunder event is a handful of closely spaced flickers. */
    private static final int STROKES = 16;
    /** Decay time constant of a stroke, in seconds. */
    private static final float FADE = 0.085f;
    /** Strokes older than this are dead to the ring walk. */
    private static final long QUIET = 1_500_000_000L;

    /** How far out along the strike direction the glow is placed. */
    private static final float DISTANCE = 100f;

    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private static final long[] AT = new long[STROKES];
    private static final float[] AMP = new float[STROKES];
    private static final Matrix4f MATRIX = new Matrix4f();

    /** Next ring slot. */
    private static int next;
    /** Game-time nanos just after the most recent burst; far in the past while idle. */
    private static long last = Long.MIN_VALUE / 2;
    /**
     * Points straight up until a strike sets a direction.
     */
    private static float dirX, dirY = 1f, dirZ;
    /** {@link #flash()}'s per-frame cache: many consumers, one walk of the ring. */
    private static long cachedAt;
    private static float cached;

    @SubscribeEvent
    public static void onLightningJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof LightningBolt bolt)) return;
        if (!event.getLevel().m_5776_()) return;

        if (!FxConfig.lightningFlash || FxConfig.lightningFlashStrength <= 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.m_231935_().m_231551_()) return;
        if (mc.f_91063_ == null) return;

        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        double ddx = bolt.m_20185_() - cam.f_82479_;
        // Flickers hang high: the illusion is of the bolt's glow, not its street address.
        double ddy = bolt.m_20186_() + 48.0 - cam.f_82480_;
        double ddz = bolt.m_20189_() - cam.f_82481_;
        double len = Math.sqrt(ddx * ddx + ddy * ddy + ddz * ddz);
        // With the camera at the flicker point there is no direction to normalise.
        if (len < 1e-3) return;

        dirX = (float) (ddx / len);
        // Clamped without renormalising, so a strike below the camera still glows slightly above
        // the horizon.
        dirY = Math.max((float) (ddy / len), 0.08f);
        dirZ = (float) (ddz / len);

        // Distant strikes flash dimmer.
        float horiz = (float) Math.sqrt(ddx * ddx + ddz * ddz);
        // 1 - 0.7 * smooth: a smooth value of 1 leaves 0.3 of full strength.
        float dist = 1f - 0.7f * SkyGlow.smooth(48f, 320f, horiz);

        // One to four flickers from three independent rolls, about 2.1 on average.
        int flickers = 1 + (RANDOM.m_188501_() < 0.6f ? 1 : 0) + (RANDOM.m_188501_() < 0.35f ? 1 : 0)
                + (RANDOM.m_188501_() < 0.15f ? 1 : 0);
        // The distance factor becomes the leading amplitude; the config strength is applied later
        // in flash().
        strokes(dist, flickers);
        Diagnostics.once("lightning flash heard its first bolt");
    }

    /**
     * Fire a strike's flickers from another source. Ignored while the previous burst ended
     * less than half a second ago.
     *
     * @param dx       direction toward the strike, x
     * @param dy       direction toward the strike, y
     * @param dz       direction toward the strike, z
     * @param strength amplitude of the leading stroke
     * @param flickers number of flicker strokes to schedule
     * @return false when the strike was not claimed (disabled, or too soon after the last one)
     */
    static boolean sheet(float dx, float dy, float dz, float strength, int flickers) {
        Minecraft mc = Minecraft.m_91087_();
        if (!FxConfig.lightningFlash || FxConfig.lightningFlashStrength <= 0) return false;
        if (mc.f_91066_.m_231935_().m_231551_()) return false;

        long clientNow = (long) (Tempo.seconds() * 1_000_000_000.0);
        // Throttled so repeated calls cannot flicker continuously.
        if (clientNow - last < 500_000_000L) return false;
        dirX = dx;
        dirY = Math.max(dy, 0.08f);
        dirZ = dz;
        strokes(strength, flickers);
        return true;
    }

    /** Schedule a burst of {@code flickers} strokes, spaced apart with weaker follow-ups. */
    private static void strokes(float strength, int flickers) {
        // Only the first stroke starts now; later ones are scheduled ahead, and flash() ignores
        // them until their time comes.
        long t = (long) (Tempo.seconds() * 1_000_000_000.0);
        for (int i = 0; i < flickers; i++) {
            AT[next] = t;
            // Follow-ups land between 0.45 and 0.95 of the leading amplitude.
            AMP[next] = strength * (i == 0 ? 1f : 0.45f + RANDOM.m_188501_() * 0.5f);
            // Wraps over the oldest slots; a burst of more than 16 strokes overwrites its own
            // early strokes.
            next = (next + 1) % STROKES;
            // Gaps of 55 to 185 ms, so four flickers span at most about 555 ms.
            t += 55_000_000L + (long) (RANDOM.m_188501_() * 130_000_000f);
        }
        last = t;
    }

    /** Direction toward the most recent strike. */
    static float dirX() { return dirX; }
    static float dirY() { return dirY; }
    static float dirZ() { return dirZ; }

    /** The sum of the ring's fading strokes, with the config multiplied in once, at the end. */
    public static float flash() {
        long now = (long) (Tempo.seconds() * 1_000_000_000.0);
        // last starts at half of Long.MIN_VALUE so this subtraction cannot overflow while idle.
        if (now - last > QUIET) return 0f; // nothing struck lately: nothing to walk
        // Only hits when the clock returns the identical nanosecond value again.
        if (now == cachedAt) return cached; // already walked this frame

        float sum = 0f;
        for (int i = 0; i < STROKES; i++) {
            long age = now - AT[i];
            // Future strokes have negative age and are skipped. A stroke falls to about 0.37 of
            // its amplitude after 85 ms.
            if (age >= 0 && age < QUIET) sum += AMP[i] * (float) Math.exp(-age / 1e9 / FADE);
        }
        cachedAt = now;
        // Overlapping strokes are capped at 1 before scaling, so the result never exceeds the
        // configured strength.
        cached = Math.min(sum, 1f) * (float) FxConfig.lightningFlashStrength;
        return cached;
    }

    /** The flash, or zero while the feature or dynamic fog is off. */
    public static float flashOrZero() {
        if (!FxConfig.lightningFlash) return 0f;
        if (!DynamicFogHandler.active()) return 0f;
        return flash();
    }

    public static void onRenderLightningStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;

        float flash = flashOrZero();
        if (flash < 0.004f) {
            Diagnostics.skip(Diagnostics.LIGHTNING, FxConfig.lightningFlash ? "no strike flashing" : "disabled");
            return;
        }

        ClientLevel level = SkyGate.sky(event, Diagnostics.LIGHTNING, false);
        if (level == null) return;
        MATRIX.set(event.getPoseStack().m_85850_().m_252922_());
        // W=1: view-translation baked into the matrix must move strikes too.
        MATRIX.transformPosition(dirX * DISTANCE, dirY * DISTANCE, dirZ * DISTANCE, SkyGlow.CENTER);

        SkyGlow.quads = 0;
        // A tight bright glow and a broader, fainter one, both cool-tinted.
        float a = Math.min(flash, 1f);
        float strength = 0.22f * a;
        float body = 0.12f * a;

        SkyGlow.add(260f, 130f, 1f, 0f, 0f, 0.8f, 0.86f, 1f, strength);
        SkyGlow.add(600f, 240f, 1f, 0f, 0f, 0.72f, 0.8f, 1f, body);

        SkyGlow.flush();
        Diagnostics.mark(Diagnostics.LIGHTNING, Diagnostics.detail() ? String.format("flash %.2f", flash) : null);
    }

    /** Blend from {@code from} toward {@code to} by the flash times {@code weight}, capped at 1. */
    public static float mix(float from, float to, float flash, float weight) {
        // The weighted flash is capped at 1 so the result never passes to.
        return Mth.m_14179_(Math.min(flash * weight, 1f), from, to);
    }
}
