// Stand-in for Minecraft's FlowingFluid: only the members this project calls.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.properties.Property;

public class FlowingFluid extends Fluid {
    public static Property<Boolean> f_75947_;
}
