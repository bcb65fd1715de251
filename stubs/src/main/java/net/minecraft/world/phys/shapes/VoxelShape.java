// Stand-in for Minecraft's VoxelShape: a block's outline, reduced to whether it is empty and its top.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

public class VoxelShape {
    public static final VoxelShape BLOCK = new VoxelShape(1.0);
    public static final VoxelShape EMPTY = new VoxelShape(0.0);

    private final double top;

    public VoxelShape(double top) { this.top = top; }

    public boolean m_83281_() { return top <= 0.0; }

    public double m_83297_(Direction.Axis axis) { return axis == Direction.Axis.Y ? top : 1.0; }

    /** forAllBoxes */
    public void m_83286_(Shapes.DoubleLineConsumer action) {
        if (top > 0.0) action.m_83161_(0.0, 0.0, 0.0, 1.0, top, 1.0);
    }
}
