// Stand-in for Minecraft's SculkShriekerBlock: only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class SculkShriekerBlock extends Block {
    public static Property<Boolean> f_222152_;
}
