// Stand-in for Minecraft's BlockStateProperties: only the members this project calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BlockStateProperties {
    public static Property<DoubleBlockHalf> f_61401_;

    /** PERSISTENT: set on leaves a player placed. */
    public static final Property<Boolean> f_61447_ = new Property<>("persistent", List.of(true, false));
}
