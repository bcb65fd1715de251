// Stand-in for Minecraft's FogRenderer: the fog modes and switching fog off.
package net.minecraft.client.renderer;

public class FogRenderer {
    public static void m_109017_() {
    }

    public static enum FogMode {
        FOG_SKY, FOG_TERRAIN
    }
}
