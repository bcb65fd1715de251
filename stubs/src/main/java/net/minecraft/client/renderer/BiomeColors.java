// Stand-in for Minecraft's BiomeColors: only the members this project calls.
package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ColorResolver;

public class BiomeColors {
    public static ColorResolver f_108790_;
    public static ColorResolver f_108789_;
    public static int m_108804_(ClientLevel clientLevel, BlockPos.MutableBlockPos mutableBlockPos) { return 0; }
    public static int m_108811_(ClientLevel clientLevel, BlockPos.MutableBlockPos mutableBlockPos) { return 0; }
}
