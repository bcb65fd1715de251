// Stand-in for Minecraft's Aquifer.
package net.minecraft.world.level.levelgen;

public interface Aquifer {
    interface FluidPicker {
    }
}
