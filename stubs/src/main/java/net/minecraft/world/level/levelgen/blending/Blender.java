// Stand-in for Minecraft's Blender.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();

    public static Blender m_190153_() { return EMPTY; }
}
