package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Minimal 1D/2D value noise with smoothstep interpolation, seeded from Minecraft's own
 * {@link RandomSource}.
 */
public final class ValueNoise {
  /**
   * The table holds 512 entries so that lookups at xi + 1, with xi up to 255, read index 256
   * without another wrap.
   */
  private final int[] permutation = new int[512];

  /**
   * @param seed permutation seed
   */
  public ValueNoise(long seed) {
    RandomSource random = RandomSource.m_216335_(seed);
    for (int i = 0; i < 256; i++) permutation[i] = i;
    for (int i = 0; i < 256; i++) {
      int j = random.m_188503_(256);
      int swap = permutation[i];
      permutation[i] = permutation[j];
      permutation[j] = swap;
    }
    for (int i = 0; i < 256; i++) permutation[i + 256] = permutation[i];
  }

  /**
   * 1D value noise, remapped to [0, 1].
   *
   * @param x sample position
   * @return smooth value in [0, 1]
   */
  public float at(float x) {
    int floor = Mth.m_14143_(x);
    int xi = floor & 255;
    float xf = x - floor;
    // Smoothstep 3t² − 2t³ has zero slope at both cell edges, so neighbouring cells join without a
    // crease; xf = 0.5 gives u = 0.5.
    float u = xf * xf * (3 - 2 * xf);
    // Each grad term is a signed offset in [-1, 1], so adding 1 and halving maps the blend into
    // [0, 1].
    return (Mth.m_14179_(u, grad(permutation[permutation[xi]], xf),
      grad(permutation[permutation[xi + 1]], xf - 1)) + 1) * 0.5f;
  }

  /**
   * 2D value noise with bilinear smoothstep interpolation.
   *
   * @param x sample x
   * @param y sample y
   * @return smooth value in [0, 1]
   */
  public float at(float x, float y) {
    int xFloor = Mth.m_14143_(x);
    int yFloor = Mth.m_14143_(y);
    float xf = x - xFloor;
    float yf = y - yFloor;
    float u = xf * xf * (3 - 2 * xf);
    float v = yf * yf * (3 - 2 * yf);
    int xi = xFloor & 255;
    int yi = yFloor & 255;
    // ai and bi can reach 511, so every corner lookup below is masked back to 0..255.
    int ai = permutation[xi] + yi;
    int bi = permutation[xi + 1] + yi;
    // Corner values are divided by 255 into [0, 1], and a bilinear blend of them stays in that
    // range.
    float aa = permutation[ai & 255] / 255f;
    float ba = permutation[bi & 255] / 255f;
    float ab = permutation[(ai + 1) & 255] / 255f;
    float bb = permutation[(bi + 1) & 255] / 255f;
    return Mth.m_14179_(v, Mth.m_14179_(u, aa, ba), Mth.m_14179_(u, ab, bb));
  }

  /**
   * Only the lowest bit of the hash matters: even keeps the offset, odd negates it.
   */
  private static float grad(int hash, float x) {
    return (hash & 1) == 0 ? x : -x;
  }
}
