package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;

/**
 * The wind's voice. A single looping vanilla wind bed whose volume and pitch glide toward goals
 * set from the wind strength, altitude, shelter and the kind of place the player stands in:
 * open land, forest, desert or peaks. Sheltered forests add occasional leaf rustles on gusts.
 */
public final class WindSound {
    private static final int OPEN = 0;
    private static final int FOREST = 1;
    private static final int DESERT = 2;
    private static final int PEAKS = 3;

    private WindSound() {}

    private static Bed bed;
    private static ClientLevel owner;
    /** Chosen profile: 0 open, 1 forest, 2 desert, 3 peaks. */
    private static int env;
    private static int envAge;
    private static float volumeGoal;
    private static float pitchGoal = 0.55f;

    /**
     * Rows and names are indexed by the profile constants, so their order must match OPEN, FOREST,
     * DESERT, PEAKS.
     */
    private static final String[] NAMES = { "open", "forest", "desert", "peaks" };
    /** Per-profile { volume scale, bed pitch, pulse swing } — the biome's own weather. */
    private static final float[][] ENV = {
            { 1.0f, 0.55f, 0.10f },
            { 0.8f, 0.50f, 0.08f },
            { 0.9f, 0.78f, 0.16f },
            { 1.3f, 0.68f, 0.22f }
    };

    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();

    /**
     * This only lowers the goal; a playing bed fades out and stops itself.
     */
    static void silence() {
        volumeGoal = 0f;
    }

    static void tick(ClientLevel level, LocalPlayer player, float seconds) {
        Minecraft mc = Minecraft.m_91087_();
        // A new level drops the old bed, so a sound from the previous world never keeps playing
        // into the next one.
        if (owner != level) { if (bed != null) bed.halt(); bed = null; owner = level; }
        // Clearing a finished bed lets the block below start a fresh one when the wind rises
        // again.
        if (bed != null && bed.m_7801_()) bed = null;

        if (!FxConfig.windSounds || FxConfig.windSoundVolume <= 0 || player.m_5842_()) {
            volumeGoal = 0f;
            Diagnostics.skip(Diagnostics.WINDSOUND, "disabled or underwater");
            return;
        }

        // Classify the place every so often: altitude and biome rarely shift mid-storm, so the
        // biome lookup is cached for 40 ticks.
        if (envAge-- <= 0) { envAge = 40; env = classify(level, player); }

        float force = Wind.level(seconds) * Wind.altitude(player.m_20186_()) * (float) FxConfig.windStrength;
        float rush = Mth.m_14036_((force - 0.2f) / 0.85f, 0f, 1f);
        // This is a smoothstep, r²(3 − 2r). Force at or below 0.2 gives silence and 1.05 or above
        // gives full rush. For example, force 0.625 gives r = 0.5 and rush 0.5.
        rush *= rush * (3f - 2f * rush);
        float bedVolume = FxConfig.windShelter ? Mth.m_14179_(Wind.shelter, 0.06f, 1f) : 1f;

        float[] profile = ENV[env];
        // At full rush in open land, with no shelter and volume setting 1, the goal is 0.3.
        volumeGoal = 0.3f * (float) Math.pow(rush, 1.2) * profile[0] * bedVolume * (float) FxConfig.windSoundVolume;
        pitchGoal = profile[1] + profile[2] * Wind.pulse(seconds);

        // The start threshold of 0.012 sits above the stop thresholds in Bed, so a goal hovering
        // near zero does not start and stop the bed every tick.
        if (volumeGoal > 0.012f && bed == null) {
            bed = new Bed();
            mc.m_91106_().m_120367_(bed);
            Diagnostics.once("wind sounds started a vanilla wind bed");
        }
        // Leaf rustles: in sheltered forests, now and then, more often as the wind pulses.
        if (env == FOREST && volumeGoal > 0.04f && Wind.shelter > 0.4f
                && RANDOM.m_188501_() < 0.04f + 0.20f * Wind.pulse(seconds)) rustle(level, player, rush);

        Diagnostics.mark(Diagnostics.WINDSOUND,
                Diagnostics.detail() ? String.format("%s, volume %.2f, pitch %.2f, hush %.2f",
                        NAMES[env], volumeGoal, pitchGoal, bedVolume) : null);
    }

    private static int classify(ClientLevel level, LocalPlayer player) {
        if (player.m_20186_() > 140) return PEAKS;
        Holder<Biome> biome = level.m_204166_(player.m_20183_());
        // Order matters: height and the peaks tag win, and the desert test comes before the forest
        // tags.
        if (biome.m_203656_(BiomeTags.f_207606_)) return PEAKS;
        Biome b = biome.m_203334_();
        if (!b.m_264473_() && b.m_47554_() >= 1.0f) return DESERT;
        if (biome.m_203656_(BiomeTags.f_207611_) || biome.m_203656_(BiomeTags.f_207609_) || biome.m_203656_(BiomeTags.f_207610_)) return FOREST;
        return OPEN;
    }

    /** Plays a quiet rustle at a leaf block near the player, if one turns up within three tries. */
    private static void rustle(ClientLevel level, LocalPlayer player, float rush) {
        for (int k = 0; k < 3; k++) {
            // Offsets span ±10 blocks sideways and from 2 below to 8 above the player.
            int x = player.m_146903_() + RANDOM.m_188503_(21) - 10;
            int y = player.m_146904_() - 2 + RANDOM.m_188503_(11);
            int z = player.m_146907_() + RANDOM.m_188503_(21) - 10;
            if (!level.m_7232_(x >> 4, z >> 4) || !level.m_8055_(CURSOR.m_122178_(x, y, z)).m_204336_(BlockTags.f_13035_)) continue;
            level.m_7785_(x + 0.5, y + 0.5, z + 0.5, SoundEvents.f_144058_, SoundSource.AMBIENT,
                    (0.05f + 0.10f * rush) * (float) FxConfig.windSoundVolume, 0.75f + RANDOM.m_188501_() * 0.4f, false);
            return;
        }
    }

    private static final class Bed extends AbstractTickableSoundInstance {
        Bed() {
            super(SoundEvents.f_11886_, SoundSource.AMBIENT, RandomSource.m_216327_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            // Starting almost silent makes the bed fade in rather than cut in.
            this.f_119573_ = 0.01f;
            this.f_119574_ = 0.55f;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
        }

        void halt() { m_119609_(); }

        @Override
        public void m_7788_() {
            // Glide once toward the target so storms swell and settle instead of hammering.
            this.f_119573_ += (volumeGoal - this.f_119573_) * 0.06f;
            this.f_119574_ += (pitchGoal - this.f_119574_) * 0.05f;
            // The volume never settles to zero, so the bed must stop itself explicitly on the next
            // line.
            this.f_119573_ = Math.max(this.f_119573_, 0.01f);
            if (volumeGoal <= 0.006f && this.f_119573_ < 0.014f) m_119609_();
        }
    }
}
