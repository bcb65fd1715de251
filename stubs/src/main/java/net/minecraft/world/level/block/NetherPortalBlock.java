// Stand-in for Minecraft's NetherPortalBlock: only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class NetherPortalBlock extends Block {
    public static Property<Direction.Axis> f_54904_;
}
