// Stand-in for Minecraft's GraphicsStatus: only the members this project calls.
package net.minecraft.client;

public enum GraphicsStatus {
    FAST, FANCY, FABULOUS
}
