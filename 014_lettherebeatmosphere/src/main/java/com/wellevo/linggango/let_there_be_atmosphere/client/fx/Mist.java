package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeFx;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import java.util.Arrays;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Low ground mist over the local floor, thicker around dawn, dusk and night, after rain, near
 * rivers and in swamps.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class Mist {
	private Mist() {
	}

	private static final float DENSITY = 0.10f;

	/** Noise-texture tiles per world block: one tile spans 96 blocks. */
	private static final float NOISE_SCALE = 1f / 96f;

	/** The floor finder's ring: center, then 8 and 12 spokes at radius 24 and 56. */
	private static final int[] RING = {0, 24, 24, 24, 24, 24, 24, 24, 24, 56, 56, 56, 56, 56, 56, 56, 56, 56, 56, 56, 56};
	/**
	 * Sized to RING so every ring sample fits.
	 */
	private static final int[] HEIGHTS = new int[RING.length];
	private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
	/** Mist colour, recomputed each frame from the fog colour and sky brightness. */
	static final float[] COLOR = new float[3];

	private static float target;
	private static float amount;

	/** True while either mist is enabled, visible, and has a floor to sit on. */
	static boolean wanted() {
		return (BiomeFx.on(FxConfig.groundMist, BiomeFx.GROUND_MIST) || BiomeFx.on(FxConfig.swampMist, BiomeFx.SWAMP_MIST))
				&& amount > 0.003f && !Float.isNaN(floor);
	}

	/** Height of the mist floor, smoothed toward the sampled target; NaN until sampled. */
	private static float floor = Float.NaN;
	private static float floorTarget = Float.NaN;

	/** Builds up while it rains and slowly dries afterwards. */
	private static float wetness;

	/** Swamp membership, smoothed. */
	private static float swamp;
	private static float swampTarget;

	/** Tick counter throttling the floor sampling. */
	private static int ticks;

	public static void onMistTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		Minecraft mc = Minecraft.m_91087_();
		ClientLevel level = mc.f_91073_;
		LocalPlayer player = mc.f_91074_;
		if (level == null || player == null
				|| (!BiomeFx.on(FxConfig.groundMist, BiomeFx.GROUND_MIST) && !BiomeFx.on(FxConfig.swampMist, BiomeFx.SWAMP_MIST))
				|| !DynamicFogHandler.active() || !level.m_6042_().f_223549_()
				|| !SkyGate.overworldLike(level)) {
			// Targets drop to zero so update() fades the mist out rather than cutting it.
			target = 0f;
			swampTarget = 0f;
			return;
		}
		// Paused: targets keep their values, while wetness and floor sampling freeze.
		if (mc.m_91104_()) return;

		// Wetness ramps while it rains and drains slowly once it stops.
		float rain = level.m_46722_(1f);
		// Fills in 100 ticks of rain; drying at 0.9985 per tick halves it in about 460 ticks.
		wetness = rain > 0.2f ? Math.min(1f, wetness + 0.010f) : wetness * 0.9985f;
		float angle = level.m_46942_(1f) * (float) (Math.PI * 2.0);
		float sunAzimuth = -Mth.m_14031_(angle);
		float sunAltitude = Mth.m_14089_(angle);
		// Mist while the sun is low (stronger on one side of the sky), and at night.
		float sunLight = SkyGlow.smooth(-0.3f, -0.05f, sunAltitude)
				* (1f - SkyGlow.smooth(0.12f, 0.42f, sunAltitude));
		// The night term and the 0.08 floor keep some mist at every hour.
		float light = Math.max(Math.max(sunAzimuth > 0f ? 0.6f * sunLight : 0.35f * sunLight,
				0.6f * SkyGlow.smooth(0f, -0.25f, sunAltitude)), 0.08f);
		// Swamp and river presence, sampled at the player and 12 blocks out in four directions.
		float swampPresence = 0f, waterPresence = 0f;
		// Five samples of 0.2 each, so both presences run from 0 to 1.
		for (int i = 0; i < 5; i++) {
			int ox = i == 1 ? 12 : i == 2 ? -12 : 0;
			int oz = i == 3 ? 12 : i == 4 ? -12 : 0;
			CURSOR.m_122178_(player.m_146903_() + ox, player.m_146904_(), player.m_146907_() + oz);
			Holder<Biome> biome = level.m_204166_(CURSOR);
			if (biome.m_203656_(Tags.Biomes.IS_SWAMP)) swampPresence += 0.2f;
			if (biome.m_203656_(BiomeTags.f_207605_)) waterPresence += 0.2f;
		}
		swampTarget = BiomeFx.on(FxConfig.swampMist, BiomeFx.SWAMP_MIST)
				? swampPresence * (float) BiomeFx.amount(1.0, BiomeFx.SWAMP_MIST) : 0f;
		light *= 1f + 0.3f * waterPresence;
		// After rain, lingering wetness holds the mist up to 0.6; during full rain this term is 0.
		light = Math.max(light, 0.6f * wetness * (1f - rain));
		// Falling rain thins the mist by up to 40%.
		light *= 1f - 0.4f * rain;
		target = BiomeFx.on(FxConfig.groundMist, BiomeFx.GROUND_MIST)
				? Math.min(light, 1f) * (float) BiomeFx.amount(FxConfig.groundMistDensity, BiomeFx.GROUND_MIST) : 0f;

		// Heightmap samples, throttled: the answer changes when you change ground.
		if ((ticks++ % 10 == 0) || Float.isNaN(floorTarget)) {
			floorTarget = sampleFloor(level, player.m_146903_(), player.m_146907_());
		}
	}

	/**
	 * Where the mist should begin around the player: the low quartile of the ground heights
	 * sampled on the ring, looking through leaves, saplings and non-solid dry blocks.
	 */
	private static float sampleFloor(ClientLevel level, int x, int z) {
		int count = 0;
		int ring = 0;
		for (int i = 0; i < RING.length; i++) {
			int radius = RING[i];
			int spokes = radius == 0 ? 1 : radius == 24 ? 8 : 12;
			if (i > 0 && RING[i - 1] != radius) ring = i;
			// The spoke index restarts at each new radius; the first entry of a ring has angle 0.
			double a = (i - ring) * (float) (Math.PI * 2.0) / spokes;
			int sx = x + (int) Math.round(Math.cos(a) * radius);
			int sz = z + (int) Math.round(Math.sin(a) * radius);
			// Columns in unloaded chunks are skipped, so count can be below 21.
			if (!level.m_7232_(sx >> 4, sz >> 4)) continue;
			// Walk down at most 48 blocks to the first solid block or fluid.
			int h = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, sx, sz);
			// Stops after 48 steps or at the bottom of the world.
			for (int k = 0; k < 48 && h > level.m_141937_(); h--, k++) {
				BlockState state = level.m_8055_(CURSOR.m_122178_(sx, h - 1, sz));
				if (state.m_204336_(BlockTags.f_13035_)
						|| state.m_204336_(BlockTags.f_13106_)
						|| (!state.m_280555_() && state.m_60819_().m_76178_())) continue;
				break;
			}
			// Columns that walked down to the world bottom are not counted.
			if (h > level.m_141937_()) HEIGHTS[count++] = h;
		}
		if (count == 0) return Float.NaN;
		Arrays.sort(HEIGHTS, 0, count);
		// Low quartile: with 21 samples, index 5 of the sorted heights, the sixth lowest, so the
		// floor follows lower ground.
		return HEIGHTS[count / 4];
	}

	/** Per-frame smoothing of the mist amount and floor, the noise drift and the colour. */
	static void update(ClientLevel level, float partialTick) {
		long time = Util.m_137569_();
		// The first frame uses dt 1; long stalls are capped at one second.
		float dt = frameAt == 0L ? 1f : Math.min((time - frameAt) / 1e9f, 1f);
		frameAt = time;
		// Exponential smoothing scaled by dt, so the result does not depend on frame rate.
		swamp += (swampTarget - swamp) * (1f - (float) Math.exp(-dt * 0.6f));
		// Swamp weight blends from target toward 1.3 times the density setting, capped at 3.
		float want = Mth.m_14179_(swamp, target, Math.min(1.3f * (float) FxConfig.groundMistDensity, 3f));
		amount += (want - amount) * (1f - (float) Math.exp(-dt * 0.6f));
		if (!Float.isNaN(floorTarget)) {
			// The first valid sample is taken as is, not eased from NaN.
			floor = Float.isNaN(floor) ? floorTarget
					: floor + (floorTarget - floor) * (1f - (float) Math.exp(-dt * 1.5f));
		}

		// Noise coordinates drift with the wind.
		float seconds = Wind.seconds(level, partialTick);
		float speed = 1.2f * Wind.gust(seconds) * dt * Tempo.rate();
		driftX += Wind.x(seconds) * speed;
		driftZ += Wind.z(seconds) * speed;
		float bright = Mth.m_14036_(level.m_104805_(partialTick) * 1.1f, 0.08f, 1f);
		COLOR[0] = Mth.m_14179_(0.3f, DynamicFogHandler.fogColorR(), 0.92f * bright);
		COLOR[1] = Mth.m_14179_(0.3f, DynamicFogHandler.fogColorG(), 0.94f * bright);
		COLOR[2] = Mth.m_14179_(0.3f, DynamicFogHandler.fogColorB(), 0.97f * bright);
	}

	// Accumulated noise coordinates, and the dt clock they integrate with.
	private static double driftX, driftZ;
	private static long frameAt;

	/** Top of the mist relative to the camera, always at least 1.5 blocks below it. */
	static float top(double cameraY) {
		// Relative to the camera, so the mist never reaches above 1.5 blocks below the eye.
		return Math.min(floor - (float) cameraY, -1.5f);
	}

	static float density() {
		return DENSITY * amount;
	}

	/** Swamps cap the mist height at 7 blocks. */
	static float falloff() {
		// Height 20 with full swamp: 2.3 / 7, about 0.33.
		return 2.3f / Mth.m_14179_(swamp, (float) FxConfig.groundMistHeight,
				Math.min((float) FxConfig.groundMistHeight, 7f));
	}

	static float noiseU(double cameraX) {
		double u = (cameraX + driftX) * NOISE_SCALE;
		// The fractional part is taken in double and stays in [0, 1) for negative coordinates too.
		return (float) (u - Math.floor(u));
	}

	static float noiseV(double cameraZ) {
		double v = (cameraZ + driftZ) * NOISE_SCALE;
		return (float) (v - Math.floor(v));
	}

	static float noiseScale() {
		return NOISE_SCALE;
	}

	static float amount() {
		return amount;
	}

}
