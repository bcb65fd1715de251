package com.wellevo.linggango.linggango_tweaks.client.perf;

import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL33;
import org.slf4j.Logger;

/**
 * Debug stopwatch, only active while a file named gpu_probe.txt sits in the
 * game directory: drop it in, and each named span gets timed with GL timer
 * queries, averaged over 600 samples into the log.
 */
public final class GpuProbe {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Read once when the class loads, so adding or removing gpu_probe.txt takes effect only after
     * a restart.
     */
    private static final boolean ON = Files.exists(Path.of("gpu_probe.txt"));
    // [0..3] query ring, [4] written, [5] summed ns, [6] frames in the window
    private static final Map<String, long[]> PROBES = new HashMap<>();

    private GpuProbe() {
    }

    public static void begin(String name) {
        if (!ON) {
            return;
        }
        long[] p = PROBES.computeIfAbsent(name, n -> {
            long[] s = new long[7];
            for (int i = 0; i < 4; i++) {
                s[i] = GL15.glGenQueries();
            }
            return s;
        });
        // Each name has four queries used in turn. A slot's result is read only after all four
        // have been written once, so the value read is from four spans earlier.
        int slot = (int) (p[4] % 4);
        if (p[4] >= 4) {
            p[5] += GL33.glGetQueryObjecti64((int) p[slot], GL15.GL_QUERY_RESULT);
            // Averages over 600 spans. For example, 1,200,000,000 ns summed gives 1200000000 / 600
            // / 1000 = 2000.0 us.
            if (++p[6] == 600) {
                LOGGER.info("[capture] probe {} avg {} us", name,
                        String.format("%.1f", p[5] / 600.0 / 1000.0));
                p[5] = 0;
                p[6] = 0;
            }
        }
        GL15.glBeginQuery(GL33.GL_TIME_ELAPSED, (int) p[slot]);
    }

    public static void end(String name) {
        if (!ON) {
            return;
        }
        long[] p = PROBES.get(name);
        if (p == null) {
            return;
        }
        GL15.glEndQuery(GL33.GL_TIME_ELAPSED);
        // The slot advances only here, so a begin without a matching end reuses the same query.
        p[4]++;
    }
}
