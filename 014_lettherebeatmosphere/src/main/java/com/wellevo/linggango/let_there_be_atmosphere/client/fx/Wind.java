package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.Vec3;

/**
 * A shared wind model that every wind-driven effect reads.
 *
 * The direction is a noise walking slowly round the compass. The strength is a
 * second story told over minutes: a slow daily mood, shorter spells, and cells
 * of unease in which the gusts pulse harder. Weather feeds into it through
 * {@link #storm}, which also rises ahead of rain when the front is on. With
 * "living wind" off, a simpler classic gust model is used instead.
 *
 * The model also tracks how sheltered the player is, from sky light and the
 * solid blocks upwind.
 */
public final class Wind {

    private Wind() {}

    // two independent noises: one for the direction, one for the strength
    private static final ValueNoise NOISE = new ValueNoise(6421L);
    /**
     * The separate offsets into MOOD read distant stretches of one noise, so day, spell, cell and
     * ripple do not move together.
     */
    private static final ValueNoise MOOD = new ValueNoise(9157L);

    // the direction wanders far more slowly than the gusts change
    private static final float TURN_RATE = 0.0016f;
    /**
     * Read only by the classic model.
     */
    private static final float GUST_RATE = 0.018f;

    // period, in seconds, of the slow daily mood
    private static final float DAY = 1200f;

    // how many ticks before rain the front starts to show in the wind: two game
    // hours
    private static final float FRONT_TICKS = 2400f;

    // reused position for block and light queries
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();

    /**
     * How close the coming rain is, in [0, 1]: ramps up across the last two game
     * hours before rain starts. Zero outside the overworld, off the integrated
     * server, or with the front toggle off.
     */
    public static float front;

    /**
     * How stormy the sky overhead is, in [0, 1]: rain and thunder, with the front
     * standing in a little ahead of the rain itself.
     */
    public static float storm;

    /** How exposed the player is to the wind, in [0, 1]: 1 in the open, lower under cover. */
    public static float shelter = 1f;
    /**
     * Target from the last measure. Shelter eases 8% of the gap toward it each tick.
     */
    private static float shelterTarget = 1f;

    // ticks since the last shelter measure; it is remeasured every fifth tick
    private static int shelterAge;

    /**
     * The wind's clock in seconds, taken from {@link Tempo}'s apparent clock and
     * wrapped at 50000 seconds to stay in a range where float precision holds.
     */
    public static float seconds(ClientLevel level, float partialTick) {
        // Example: 50,123 seconds reads as 123.
        return (float) (time() % 50_000.0);
    }

    /** The raw apparent clock, for looks that are not evaluating the wind model. */
    public static double time() {
        return Tempo.seconds();
    }

    /**
     * NaN never equals any float, so the first call always evaluates. pin() resets it to force a
     * fresh evaluation.
     */
    private static float modelAt = Float.NaN;

    // a fixed wind level set through pin(); NaN when not pinned
    private static float pinned = Float.NaN;

    private static float angle;
    private static float gust;
    private static float level;
    private static float pulse;
    private static float cluster;

    // model outputs are cached for the moment in modelAt, so every reader in a
    // frame shares one evaluation
    private static float force;

    /**
     * Smoothstep: a quarter of the way from a to b gives 0.156, halfway gives 0.5. Callers always
     * pass a below b.
     */
    private static float smooth(float a, float b, float x) {
        float k = Mth.clamp((x - a) / (b - a), 0f, 1f);
        return k * k * (3f - 2f * k);
    }

    // the noise clusters around 0.5; spread its middle back out across [0, 1]
    private static float stretch(float n) {
        // Example: 0.27 maps to 0, 0.5 to 0.5, 0.73 to 1.
        return Mth.clamp((n - 0.27f) / 0.46f, 0f, 1f);
    }

    /** Evaluate the model at the given moment, once per distinct moment. */
    private static void model(float seconds) {
        // Exact float match. Every reader passing the same moment shares this evaluation,
        // including its rain and thunder reads.
        if (seconds == modelAt) {
            return;
        }
        modelAt = seconds;

        ClientLevel world = Minecraft.getInstance().level;
        float rain = world == null ? 0f : world.getRainLevel(1.0f);
        float thunder = world == null ? 0f : world.getThunderLevel(1.0f);

        if (!Float.isNaN(pinned)) {
            // pinned: every output derived from the fixed level
            level = pinned;
            // Example, pinned at 0.5: gust 0.54, force 0.95, pulse and cluster 0, since they need
            // more than 0.5.
            gust = 0.08f + 0.92f * Math.min(pinned, 1.0f);
            force = pinned * 1.9f;
            pulse = pinned > 0.5f ? 0.75f : 0f;
            cluster = pinned > 0.5f ? 0.8f : 0f;
            angle = stretch(NOISE.at(seconds * TURN_RATE)) * Mth.TWO_PI;
            return;
        }

        if (!FxConfig.livingWind) {
            // classic: a plain noise gust, raised by rain and thunder when storm
            // wind is on
            float g = 0.35f + NOISE.at(seconds * GUST_RATE + 137f) * 0.65f;
            if (FxConfig.stormWind && world != null) {
                g = Math.min(1f, g + rain * 0.1f);
                // Full thunder pulls the gust 85% of the way to 1.
                g = Mth.lerp(thunder * 0.85f, g, 1f);
            }
            gust = g;
            level = g;
            // At its peak (g, rain and thunder all 1): 1.45 × 4.5 ≈ 6.5.
            force = (0.55f + 0.9f * g) * (1f + 1.1f * rain + 2.4f * thunder);
            pulse = 0.5f;
            cluster = 0.5f;
            // Unlike the other two branches, the angle here is not stretched.
            angle = NOISE.at(seconds * TURN_RATE) * Mth.TWO_PI;
            return;
        }

        // a slow daily mood and shorter spells on top of it
        float day = 0.06f + 0.94f * (float) Math.pow(stretch(MOOD.at(seconds / DAY + 11.3f)), 1.5);
        float spell = stretch(MOOD.at(seconds / 180f + 57.1f));

        // At most 0.85 + 0.4 × 1.3 = 1.37 before the clamp to 1.
        float mood = Mth.clamp(0.85f * day + 0.4f * smooth(0.62f, 0.92f, spell) * (0.3f + day), 0f, 1f);

        // unease: cells of gustier air in a non-calm mood, or the storm, whichever
        // is stronger
        float cell = stretch(MOOD.at(seconds / 70f + 203f));
        // Cells only start to count once the mood is above 0.12.
        float unease = Math.max(smooth(0.5f, 0.82f, cell) * smooth(0.12f, 0.4f, mood),
                storm * 0.85f);

        // gusts within a gust: one sine inside another, cubed so a cell reads as
        // a lull and then a burst
        float phase = seconds * 1.15f + 1.6f * Mth.sin(seconds * 0.37f);
        // Burst is in [0, 1]. Cubed, its midpoint gives 0.125, so most of a cycle is a lull.
        float burst = 0.5f + 0.5f * Mth.sin(phase);
        pulse = burst * burst * burst * unease;
        cluster = unease;

        // a small wobble that grows with the mood
        float ripple = (MOOD.at(seconds * 0.21f + 91f) - 0.5f) * 0.6f * mood;
        // Before the clamp this can reach about 1 + 0.75 + 0.3 + 0.5 + 0.75 = 3.3. The floor of
        // 0.03 keeps some air moving.
        float w = Mth.clamp(mood + pulse * (0.3f + 0.45f * mood) + ripple
                + storm * 0.5f + thunder * 0.75f, 0.03f, 2.1f);

        level = w;
        gust = 0.08f + 0.92f * Math.min(w, 1f);

        // At most 2.1 × 1.9 ≈ 4.
        force = w * 1.9f;
        angle = stretch(NOISE.at(seconds * TURN_RATE)) * Mth.TWO_PI
                // a cell leans the wind slightly as its gusts pulse
                + (burst - 0.5f) * unease * 0.3f;
    }

    /** Replace the whole model with one level. NaN clears it. */
    public static void pin(float wind) {
        // Invalidating the cache lets readers at the same moment see the pin at once.
        pinned = wind;
        modelAt = Float.NaN;
    }

    /** The direction the wind blows at this moment, in radians. */
    public static float angle(float seconds) {
        model(seconds);
        return angle;
    }

    public static float x(float seconds) {
        // The wind's unit direction on the x/z plane.
        return Mth.cos(angle(seconds));
    }

    public static float z(float seconds) {
        return Mth.sin(angle(seconds));
    }

    /** How gusty it is, in [0, 1]. */
    public static float gust(float seconds) {
        model(seconds);
        return gust;
    }

    /**
     * The wind's strength as the effects bend by it: up to about 4 with living
     * wind, while the classic model lets rain and thunder multiply it further.
     */
    public static float force(float seconds) {
        model(seconds);
        return force;
    }

    /** How hard it is blowing overall, underlying the gusts, up to 2.1. */
    public static float level(float seconds) {
        model(seconds);
        return level;
    }

    /** The pulsing gusts within a cell, in [0, 1]; a steady 0.5 in the classic model. */
    public static float pulse(float seconds) {
        model(seconds);
        return pulse;
    }

    /** How much unease there is, in [0, 1]; a steady 0.5 in the classic model. */
    public static float cluster(float seconds) {
        model(seconds);
        return cluster;
    }

    /** A name for the current wind. "classic" when living wind is off. */
    public static String mood(float seconds) {
        model(seconds);
        if (!FxConfig.livingWind) return "classic";
        if (storm > 0.5f) return "storm";
        // Storm takes precedence over the strength bands.
        return level < 0.25f ? "calm" : level < 0.6f ? "breezy" : "windy";
    }

    /**
     * How much stronger the wind is at this height, in [0.75, 1.6], rising
     * between y 40 and y 190. Off, it is always 1.
     */
    public static float altitude(double y) {
        if (!FxConfig.windAltitude) return 1f;
        // Example: at y 115, halfway through the band, the factor is 1.175.
        return 0.75f + 0.85f * smooth(40f, 190f, (float) y);
    }

    /**
     * Update the front, the storm level and the shelter around the player.
     * Shelter costs block reads, so it is only remeasured every fifth tick and
     * eased toward.
     */
    static void tick(ClientLevel world, LocalPlayer player) {
        float rain = world.getRainLevel(1.0f);
        float thunder = world.getThunderLevel(1.0f);
        // The front is computed first because the storm target uses it. The storm then closes 8%
        // of the gap per tick when rising and 0.15% when falling.
        front = FxConfig.windFront ? approach(world) : 0f;

        // a front carries a little of what it is bringing ahead of it
        float target = Math.max(front * 0.8f, Math.max(rain, thunder));
        // the storm comes up fast and dies down slowly
        storm += (target - storm) * (target > storm ? 0.08f : 0.0015f);

        // with shelter off no blocks are read
        if (!FxConfig.windShelter) {
            shelterTarget = 1f;
        } else if (shelterAge++ >= 4) {
            // The counter check is post-increment, so a measure happens on one tick in five.
            shelterAge = 0;
            shelterTarget = measure(world, player);
        }
        shelter += (shelterTarget - shelter) * 0.08f;
    }

    /**
     * With nothing to measure, the front drops away and the storm and shelter
     * ease back to their resting values.
     */
    static void idle() {
        // Eases 5% of the gap per tick, faster than the storm's normal fall.
        front = 0f;
        storm += (0f - storm) * 0.05f;
        shelter += (1f - shelter) * 0.05f;
    }

    /**
     * How close the next rain is, read from the integrated server's overworld
     * data. Without an integrated server there is no front.
     */
    private static float approach(ClientLevel world) {
        if (world.dimension() != Level.OVERWORLD) return 0f;
        IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
        if (server == null) return 0f;

        // raining now, or held clear: no front
        ServerLevelData data = server.getWorldData().overworldData();
        // A positive clear-weather time holds the sky clear, so no rain is coming yet.
        if (data.isRaining() || data.getClearWeatherTime() > 0) return 0f;

        int until = data.getRainTime();
        if (until <= 0 || until > FRONT_TICKS) return 0f;
        // Ticks until rain. Example: 1200 ticks left gives 1 − 0.5 = 0.5, which smooths to 0.5.
        return smooth(0f, 1f, 1f - until / FRONT_TICKS);
    }

    /**
     * How exposed the player is: sky light gives how open the spot is, and solid
     * blocks upwind at chest and head height cut that by up to three quarters.
     */
    private static float measure(ClientLevel world, LocalPlayer player) {
        Vec3 eye = player.getEyePosition();
        // Sky light of 12 or more reads fully open, 2 or less closed, and 7 half.
        CURSOR.set(eye.x, eye.y, eye.z);

        // sky light already knows how roofed the spot is
        float open = Mth.clamp((world.getBrightness(LightLayer.SKY, CURSOR) - 2f) / 10f, 0f, 1f);

        // Same clock as the effects, so this shares their cached model.
        float seconds = seconds(world, 0f);
        float wx = x(seconds);
        float wz = z(seconds);

        float blocked = 0f;

        // Steps against the wind direction, toward where it comes from. Weights fall from 1.2 one
        // block out to 0.5 at eight.
        for (int ahead = 1; ahead <= 8; ++ahead) {
            // nearer walls block more
            float weight = 1.3f - ahead * 0.1f;

            for (int h = 0; h < 2; ++h) { // chest, then head
                // The cursor is reused here. The eye-level sky read above is already done.
                CURSOR.set(
                        eye.x - wx * ahead,
                        eye.y - 1.0 + h,
                        eye.z - wz * ahead
                );
                BlockState state = world.getBlockState(CURSOR);
                // leaves do not count as a wall
                if (state.canOcclude() && !state.is(BlockTags.LEAVES)) {
                    blocked += weight;
                }
            }
        }

        // Blocked can reach 13.6, but saturates at 2.6. A wall one block upwind at both heights
        // gives 2.4, cutting openness by about 69%. Full saturation keeps a quarter.
        return open * (1f - 0.75f * Math.min(1f, blocked / 2.6f));
    }
}
