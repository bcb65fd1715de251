// Stand-in for Minecraft's FogType: only the members this project calls.
package net.minecraft.world.level.material;

public enum FogType {
    NONE, WATER
}
