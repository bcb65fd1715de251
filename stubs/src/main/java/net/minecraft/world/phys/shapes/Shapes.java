// Stand-in for Minecraft's Shapes: the box callback of VoxelShape.forAllBoxes.
package net.minecraft.world.phys.shapes;

public final class Shapes {
    private Shapes() {}

    @FunctionalInterface
    public interface DoubleLineConsumer {
        void m_83161_(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }
}
