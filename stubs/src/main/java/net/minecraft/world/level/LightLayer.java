// Stand-in for Minecraft's LightLayer: only the members this project calls.
package net.minecraft.world.level;

public enum LightLayer {
    BLOCK, SKY
}
