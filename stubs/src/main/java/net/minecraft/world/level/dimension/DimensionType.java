// Stand-in for Minecraft's DimensionType: a dimension's sky light, heat and effects.
package net.minecraft.world.level.dimension;

import net.minecraft.resources.ResourceLocation;

public record DimensionType(boolean f_223549_, boolean f_63857_, boolean f_63856_, ResourceLocation f_63837_, int logicalHeight) {
    public boolean hasSkyLight() { return f_223549_; }
}
