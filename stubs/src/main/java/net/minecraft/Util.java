// Stand-in for Minecraft's Util: the clock readings this project calls, through a time source a test may replace.
package net.minecraft;

import java.util.function.LongSupplier;

public class Util {
    public static LongSupplier timeSource = System::nanoTime;

    public static long m_137550_() { return timeSource.getAsLong() / 1_000_000L; }

    public static long m_137569_() { return timeSource.getAsLong(); }


    public static long getNanos() { return m_137569_(); }

    public static long getMillis() { return m_137550_(); }
}
