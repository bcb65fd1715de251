package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeFx;

import java.util.Locale;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;

/**
 * Pushes world particles with the {@link Wind} field. Each particle class gets a response, chosen
 * once by substring of its simple name: some are never pushed, listed kinds get their own gain, and
 * everything else a small default, all scaled by the sky light where the particle is.
 */
public final class WindParticles
{
    private WindParticles() {}

    /** Sky checks per tick, so a storm of particles cannot flood the level reads. */
    private static final int CHECKS = 96;

    /** Scale from wind force to the cached particle push. */
    private static final float DRIFT = 0.03F;

    /** Particles that are never pushed. */
    private static final String[] NEVER = { "rain", "splash", "drip", "bubble", "water", "wake",
        "fish", "flame", "lava", "portal", "flytowards", "terrain", "breakingitem",
        "pickup", "trail", "vibration", "shriek", "sonic", "dragon", "guardian", "sweep",
        "sculk", "firework", "glow", "light", "barrier", "damage", "attack", "enchant",
        "nautilus", "ominous"};

    /** Whether the wind is strong enough to push particles this tick. */
    public static boolean active;

    /** Ticks counted by {@link #update}. */
    public static long tick;

    /** Push for the current tick, eased toward the wind. */
    public static float pushX;
    public static float pushZ;

    /** The same wind in blocks/sec, set by {@link #sampleDrift}. */
    public static float driftX;
    public static float driftZ;

    /** Drift speed at full wind, blocks/sec. */
    private static final float AMBIENT = 2.2F;

    private static int budget;

    // ---- per-class response, resolved once by the particle's real class: { gain, tier } ----

    private static final ClassValue<float[]> TYPES = new ClassValue<>()
    {
        @Override
        protected float[] computeValue(Class<?> type)
        {
            String name = type.getSimpleName().toLowerCase(Locale.ROOT);

            // The never list is checked first, so it wins over any tier match in the same name.
            for (String bad : NEVER)
            {
                if (name.contains(bad))
                {
                    // Gain -1 marks a class that is never pushed. Tier 9 is above any listed tier.
                    return new float[] { -1, 9 };
                }
            }

            // The first match wins, tier 0 before tier 1 and in list order.
            for (int tier = 0; tier < TIERS.length; tier++)
            {
                for (int i = 0; i < TIERS[tier].length; i++)
                {
                    if (name.contains(TIERS[tier][i]))
                    {
                        return new float[] { GAINS[tier][i], tier };
                    }
                }
            }

            // Unlisted classes get gain 0.30 in tier 2.
            return new float[] { 0.30F, 2 };
        }
    };

    /** Name substrings by tier; unlisted classes fall into tier 2. Gains below match them one to one. */
    private static final String[][] TIERS = {
        { "smoke", "ash", "dust", "spore", "leaves", "leaf", "pollen", "snow", "cloud", "poof", "explode", "cherry" },
        { "spell", "note", "heart", "crit", "totem", "squid", "spit", "sneeze", "puff", "mist", "bit" }
    };
    private static final float[][] GAINS = {
        { 1.0F, 1.0F, 0.7F, 1.0F, 1.1F, 1.1F, 1.0F, 1.3F, 0.6F, 0.6F, 0.5F, 1.1F },
        { 0.35F, 0.35F, 0.35F, 0.35F, 0.35F, 0.35F, 0.35F, 0.35F, 0.35F, 0.35F, 0.35F }
    };

    /** Refills the check budget and eases the cached push toward the current wind. */
    static void update(ClientLevel level, float seconds, double eyeY, boolean on)
    {
        tick++;
        budget = CHECKS;

        if (!on)
        {
            active = false;
            Diagnostics.skip(Diagnostics.WINDPUSH, "disabled");

            return;
        }

        float force = Wind.level(seconds) * Wind.altitude(eyeY)
            * (float) BiomeFx.amount(FxConfig.windParticleStrength, BiomeFx.WIND_PARTICLES) * (float) FxConfig.windStrength;

        // Each tick closes 20% of the gap toward the target push.
        pushX += (Wind.x(seconds) * force * DRIFT - pushX) * 0.2F;
        pushZ += (Wind.z(seconds) * force * DRIFT - pushZ) * 0.2F;

        // While inactive, pushX and pushZ keep their last values.
        active = force > 0.02F;

        if (active)
        {
            Diagnostics.mark(Diagnostics.WINDPUSH, Diagnostics.detail() ? String.format("push %.3f, %s", force * DRIFT, Wind.mood(seconds)) : null);
        }
        else
        {
            Diagnostics.skip(Diagnostics.WINDPUSH, "air is still");
        }
    }

    /** Samples the wind as a drift velocity, in blocks/sec, for the given partial tick. */
    static void sampleDrift(ClientLevel level, float partialTick, double eyeY)
    {
        float seconds = Wind.seconds(level, partialTick);
        float w = Math.min(Wind.level(seconds) * Wind.altitude(eyeY) * (float) FxConfig.windStrength, 1.2F);
        // Speed grows with the square of the wind. Example: w = 0.5 gives 0.55 blocks/sec, and the
        // cap 1.2 gives 3.168.
        float speed = AMBIENT * w * w;

        driftX = Wind.x(seconds) * speed;
        driftZ = Wind.z(seconds) * speed;
    }

    /** Sky exposure from the low light nibble: 0 at light 3 or below, 1 at 11 and above. */
    static float sky(int packedLight)
    {
        // Example: light 7 gives (7 - 3) / 8 = 0.5.
        return Mth.m_14036_(((packedLight & 0xF) - 3) / 8.0F, 0.0F, 1.0F);
    }

    /**
     * A particle's response: its gain scaled by sky exposure; 0 without a level, when its class is
     * filtered out or when it is in fluid; -1 once this tick's check budget is spent.
     */
    public static float response(Class<?> type, ClientLevel level, double x, double y, double z)
    {
        if (level == null)
        {
            return 0;
        }

        float[] entry = TYPES.get(type);

        // A class is filtered out when its tier exceeds the configured filter, e.g. a filter of 1
        // excludes unlisted tier-2 classes.
        if (entry[0] < 0 || entry[1] > FxConfig.windParticleFilter)
        {
            return 0;
        }

        if (budget <= 0)
        {
            // -1, not 0, so callers can tell a spent budget from a particle that should not move.
            return -1;
        }

        // Only particles that pass the class filter use up one of the CHECKS level reads per tick.
        budget--;
        CURSOR.m_122169_(x, y, z);

        if (!level.m_6425_(CURSOR).m_76178_())
        {
            return 0;
        }

        return sky(level.m_45517_(LightLayer.SKY, CURSOR)) * entry[0];
    }

    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
}
