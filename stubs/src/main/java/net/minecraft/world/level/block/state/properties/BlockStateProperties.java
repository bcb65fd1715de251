// Stand-in for Minecraft's BlockStateProperties: only the members this project calls.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    public static Property<DoubleBlockHalf> f_61401_;
}
