// Stand-in for Minecraft's MapColor: a block's map colour.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0);

    public final int f_283871_;

    public MapColor(int col) { this.f_283871_ = col; }
}
