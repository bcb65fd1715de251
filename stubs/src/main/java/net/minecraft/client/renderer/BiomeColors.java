// Stand-in for Minecraft's BiomeColors: only the members this project calls.
package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ColorResolver;

public class BiomeColors {
    /** The grass and foliage colour resolvers: no colour maps are loaded here, so they answer 0. */
    public static ColorResolver f_108790_ = (biome, x, z) -> 0;
    public static ColorResolver f_108789_ = (biome, x, z) -> 0;
    public static int m_108804_(ClientLevel clientLevel, BlockPos.MutableBlockPos mutableBlockPos) { return 0; }
    public static int m_108811_(ClientLevel clientLevel, BlockPos.MutableBlockPos mutableBlockPos) { return 0; }
}
