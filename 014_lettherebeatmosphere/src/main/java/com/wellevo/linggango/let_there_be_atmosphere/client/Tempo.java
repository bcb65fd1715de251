package com.wellevo.linggango.let_there_be_atmosphere.client;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;

/**
 * Tempo: one rate-governed game-time stream for the whole client. With a slow factor m, a game tick is due once every
 * m real ticks and {@link #seconds} advances at 1/m of real time. Pausing the game freezes the stream.
 */
public final class Tempo {

    private Tempo() {
    }

    /**
     * The suppliers are volatile, so a swap made through slowWith or holdRainWith is seen on the
     * next read. The counters below are written only by advance and seconds.
     */
    private static volatile IntSupplier source = () -> 1;
    private static volatile BooleanSupplier rainSource = () -> false;
    private static int every = 1;
    private static int sub;
    private static long ticks;
    /**
     * Starts true, so due() is true before the first advance.
     */
    private static boolean due = true;
    private static double clock;
    private static long clockAt;

    /**
     * Sets the supplier of the slow factor; null resets it to 1.
     */
    public static void slowWith(final IntSupplier every) {
        source = every == null ? (() -> 1) : every;
    }

    /**
     * Sets the supplier of the rain-hold state; null resets it to false.
     */
    public static void holdRainWith(final BooleanSupplier held) {
        rainSource = held == null ? (() -> false) : held;
    }

    /**
     * Reads the slow factor once and advances the sub-tick counter; the tick is due on every m-th real tick, so at rate
     * 1 every tick is due.
     */
    static void advance() {
        // Re-read every tick and clamped to at least 1. With m = 3, sub runs 1, 2, then 3 resets
        // to 0, so every third tick is due. If m drops to sub or below, the next tick is due at
        // once.
        every = Math.max(1, source.getAsInt());
        if (++sub >= every) {
            sub = 0;
            ticks++;
            due = true;
        } else {
            due = false;
        }
    }

    /**
     * Whether this real tick is a game tick of the slowed stream: always at rate 1, one in m at rate m.
     */
    public static boolean due() {
        return due;
    }

    /**
     * True while a slow factor above 1 is active.
     */
    public static boolean slowed() {
        return every > 1;
    }

    /**
     * The active slow factor; 1 is unscaled.
     */
    public static int every() {
        return every;
    }

    /**
     * The motion factor of the stream: 1 at an unscaled rate, 1/m under slow.
     */
    public static float rate() {
        return 1f / every;
    }

    /**
     * A frame's fraction of the current game tick, stretched so it advances 0→1 across the whole m-tick period.
     * Identity at rate 1.
     */
    public static float partial(final float partial) {
        // Example: m = 4, sub = 2 and partial = 0.5 give 2.5 / 4 = 0.625.
        return every > 1 ? (sub + partial) / every : partial;
    }

    /**
     * Elapsed game ticks on the slowed stream with {@link #partial} folded in.
     */
    public static double ticks(final float partial) {
        return ticks + partial(partial);
    }

    /**
     * Completed game ticks of the slowed stream.
     */
    public static long ticks() {
        return ticks;
    }

    public static boolean rainHeld() {
        // Calls the supplier on every read; the result is not cached.
        return rainSource.getAsBoolean();
    }

    /**
     * Elapsed game seconds on the slowed stream: advances by real time ÷ m and stands still while the game is paused.
     */
    public static double seconds() {
        final long now = Util.m_137569_();
        if (now != clockAt) {
            // A single step counts at most 0.25 s, so a long stall doesn't jump the clock.
            if (clockAt != 0 && !Minecraft.m_91087_().m_91104_())
                clock += Math.min((now - clockAt) * 1e-9, 0.25) / every;
            clockAt = now;
        }
        return clock;
    }

    /**
     * {@link #seconds} in milliseconds.
     */
    public static long millis() {
        // The cast truncates toward zero.
        return (long) (seconds() * 1000.0);
    }
}
