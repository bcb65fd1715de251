package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import net.minecraft.util.Mth;

/** The fog-depth spread computation. */
public final class FogDepth {
	private FogDepth() {}

	/**
	 * Scale base (near, far) fog depths by night, density and enclosure, and write the
	 * result into {@code out} as {@code (near, far)}, with {@code near} never exceeding {@code far}.
	 *
	 * @param night         0 at midday, 1 at full night
	 * @param density       fog density, clamped to 0.2..5
	 * @param skyVisibility 1 with open sky above, 0 fully enclosed
	 */
	public static void spread(float near, float far, float night, float nightNearMul, float nightFarMul,
			float density, float skyVisibility, float caveScale, float caveMinEnd, float[] out) {
		float nightMix = Mth.m_14036_(night, 0f, 1f);
		// Lerp from 1 at midday to the night multiplier at full night.
		near *= Mth.m_14179_(nightMix, 1f, nightNearMul);
		far *= Mth.m_14179_(nightMix, 1f, nightFarMul);

		// Density divides both ends; clamped so it never divides by zero.
		density = Mth.m_14036_(density, 0.2f, 5f);
		// For example, density 2 halves near 10 and far 100 to 5 and 50.
		near /= density;
		far /= density;

		// The less sky is visible, the closer the cave scale is applied in full.
		if (caveScale != 1f) {
			// 0 under open sky (no cave scaling), 1 fully enclosed (full caveScale).
			float skyX = 1f - Mth.m_14036_(skyVisibility, 0f, 1f);
			float dismal = Mth.m_14179_(skyX, 1f, caveScale);
			near *= dismal;
			far *= dismal;
		}

		// The minimum end applies after all scaling, so it can lift far above near; near is
		// clamped below.
		far = Math.max(far, caveMinEnd);

		// Keep near from passing far.
		out[0] = Math.min(near, far);
		out[1] = far;
	}
}
