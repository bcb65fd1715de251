// Stand-in for Minecraft's LightTexture: only the members this project calls.
package net.minecraft.client.renderer;

import net.minecraft.world.level.dimension.DimensionType;

public class LightTexture {
    public static float m_234316_(DimensionType dimensionType, int i) { return 0f; }
}
