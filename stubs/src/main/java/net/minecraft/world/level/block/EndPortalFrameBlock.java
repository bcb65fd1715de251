// Stand-in for Minecraft's EndPortalFrameBlock: only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class EndPortalFrameBlock extends Block {
    public static Property<Boolean> f_53043_;
    public static Property<Direction> f_53042_;
}
