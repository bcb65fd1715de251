// Stand-in for Minecraft's Util: the clock readings this project calls.
package net.minecraft;

public class Util {
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }

    public static long m_137569_() { return System.nanoTime(); }
}
