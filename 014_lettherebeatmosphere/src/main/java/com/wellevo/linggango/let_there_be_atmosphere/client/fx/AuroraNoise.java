package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

/** Seeded smooth 1-D noise for the aurora's daily rolls and its curtains. */
final class AuroraNoise {
    private AuroraNoise() {}

    /**
     * Smooth noise at {@code x} from the lattice seeded by {@code seed}, summed over
     * {@code octaves} octaves (each twice the frequency and half the weight of the last) and
     * remapped from 0..1 to {@code min}..{@code max}. The same seed and x always give the same value.
     */
    static double storm(long seed, int octaves, double x, double min, double max) {
        double sum = 0, weight = 1, total = 0, freq = 1;
        for (int o = 0; o < Math.max(1, octaves); o++) {
            sum += weight * smooth(seed + o * 0x5DEECE66DL, x * freq);
            total += weight;
            weight *= 0.5;
            freq *= 2;
        }
        return min + (max - min) * (sum / total);
    }

    /** Value noise in 0..1: lattice values at the integers, eased between with smoothstep. */
    private static double smooth(long seed, double x) {
        long i = (long) Math.floor(x);
        double f = x - i;
        double t = f * f * (3 - 2 * f);
        return lattice(seed, i) * (1 - t) + lattice(seed, i + 1) * t;
    }

    private static double lattice(long seed, long i) {
        long h = seed * 0x9E3779B97F4A7C15L + i * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        return (h >>> 11) * 0x1.0p-53;
    }
}
