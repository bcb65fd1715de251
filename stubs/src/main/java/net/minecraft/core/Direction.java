// Stand-in for Minecraft's Direction.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    /** from3DDataValue */
    public static Direction m_122376_(int value) { return values()[Math.abs(value % 6)]; }
}
