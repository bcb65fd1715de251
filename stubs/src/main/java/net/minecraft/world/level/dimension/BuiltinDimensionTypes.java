// Stand-in for Minecraft's BuiltinDimensionTypes: only the members this project calls.
package net.minecraft.world.level.dimension;

import net.minecraft.resources.ResourceLocation;

public class BuiltinDimensionTypes {
    public static final ResourceLocation f_223542_ = new ResourceLocation("overworld");
}
