// Stand-in for Minecraft's RandomSource, backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { return m_216335_(new Random().nextLong()); }

    static RandomSource create() { return m_216327_(); }

    /** create(), by its other SRG name. */
    static RandomSource m_216337_() { return m_216327_(); }

    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int m_188503_(int bound) { return random.nextInt(bound); }

            @Override
            public double m_188500_() { return random.nextDouble(); }

            @Override
            public float m_188501_() { return random.nextFloat(); }

            @Override
            public long m_188505_() { return random.nextLong(); }

            @Override
            public boolean m_188499_() { return random.nextBoolean(); }

            @Override
            public double m_188583_() { return random.nextGaussian(); }

            @Override
            public void m_188584_(long seed) { random.setSeed(seed); }
        };
    }

    int m_188503_(int bound);

    double m_188500_();

    float m_188501_();

    long m_188505_();

    boolean m_188499_();

    double m_188583_();

    void m_188584_(long seed);

    default int m_216332_(int min, int max) { return min + m_188503_(max - min + 1); }

    default int nextInt(int bound) { return m_188503_(bound); }

    default float nextFloat() { return m_188501_(); }

    default double nextDouble() { return m_188500_(); }

    default boolean nextBoolean() { return m_188499_(); }

    default double nextGaussian() { return m_188583_(); }
}
