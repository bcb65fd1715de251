package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Plant rustles under a moving player's feet: leaves, tall stalks, crops and short
 * grass each get their own quiet sound, a little louder with the wind. */
public final class Rustle {
	private Rustle() {}

	private static final RandomSource RANDOM = RandomSource.m_216327_();
	private static double lastX, lastZ;
	private static boolean tracked;
	private static float walked;
	private static int played;

	/** Called each tick; plays at most one rustle per footfall distance walked. */
	static void tick(ClientLevel level, LocalPlayer player, float seconds) {
		if (!FxConfig.rustleSounds || player.m_5833_() || player.m_5842_() || player.m_20159_()) {
			// Clearing tracked makes the next active tick re-seed its position, so a gap is never
			// counted as walking.
			tracked = false;
			Diagnostics.skip(Diagnostics.RUSTLE, "disabled");
			return;
		}
		double dx = player.m_20185_() - lastX;
		double dz = player.m_20189_() - lastZ;
		lastX = player.m_20185_();
		lastZ = player.m_20189_();
		// The first tick only records where the player stands.
		if (!tracked) { tracked = true; return; }
		double step = Math.sqrt(dx * dx + dz * dz);
		// Teleports (and any gap under the slowest creep) are position jumps, not footfalls.
		if (step > 2.0 || step < 0.02) return;
		walked += step;
		// Footfalls, not frames: ~0.95 m sprinting, ~1.35 m walking.
		if (walked < (player.m_20142_() ? 0.95F : 1.35F)) return;
		// The distance is used up even over bare ground, so rustles stay one per footfall.
		walked = 0.0F;
		BlockPos feet = player.m_20183_();
		BlockState state = level.m_8055_(feet);
		int kind = WindSway.kind(state);
		SoundEvent sound;
		float pitch;
		// The block at the feet or the one above it counts, so standing inside foliage still
		// rustles.
		if (state.m_204336_(BlockTags.f_13035_) || level.m_8055_(feet.m_7494_()).m_204336_(BlockTags.f_13035_)) {
			sound = SoundEvents.f_144058_;
			pitch = 1.0F + RANDOM.m_188501_() * 0.30F;
		} else if (kind == WindSway.PLANT || state.m_60734_() instanceof GrowingPlantBlock) {
			// tall stalks and growing plants
			sound = SoundEvents.f_12580_;
			pitch = 0.90F + RANDOM.m_188501_() * 0.30F;
		} else if (state.m_60734_() instanceof CropBlock) {
			sound = SoundEvents.f_12457_;
			pitch = 1.30F + RANDOM.m_188501_() * 0.30F;
		} else if (kind == WindSway.TUFTS) {
			// short grass
			sound = SoundEvents.f_11990_;
			pitch = 1.35F + RANDOM.m_188501_() * 0.35F;
		} else return;
		// Wind clamped to 0–1 scales volume from 0.8× to 1.2×: 0.056 to 0.084.
		float gust = 0.8F + 0.4F * Mth.m_14036_(Wind.level(seconds), 0.0F, 1.0F);
		level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(), sound, SoundSource.AMBIENT,
				0.07F * gust, pitch, false);
		// Running total, used only for the diagnostic line.
		played++;
		Diagnostics.mark(Diagnostics.RUSTLE, Diagnostics.detail() ? played + " rustles" : null);
	}
}
