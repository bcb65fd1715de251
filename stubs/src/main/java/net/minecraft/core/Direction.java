// Stand-in for Minecraft's Direction: the six faces and their unit steps.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

import net.minecraft.util.RandomSource;

/**
 * Faces in Minecraft's order with the same steps; Axis here has only its three constants, without
 * Minecraft's methods.
 */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int m_122429_() { return stepX; }

    public int getStepX() { return m_122429_(); }

    public int m_122430_() { return stepY; }

    public int m_122431_() { return stepZ; }

    public int getStepZ() { return m_122431_(); }

    public static Direction m_235672_(RandomSource random) { return values()[random.m_188503_(6)]; }

    public static enum Axis {
        X, Y, Z
    }

    public static enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST)), VERTICAL(List.of(UP, DOWN));

        private final List<Direction> faces;

        Plane(List<Direction> faces) { this.faces = faces; }

        @Override
        public Iterator<Direction> iterator() { return faces.iterator(); }
    }



    /** from3DDataValue */
    public static Direction m_122376_(int value) { return values()[Math.abs(value % 6)]; }
}
