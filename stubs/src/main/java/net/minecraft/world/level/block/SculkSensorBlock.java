// Stand-in for Minecraft's SculkSensorBlock: only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SculkSensorPhase;

public class SculkSensorBlock extends Block {
    public static Property<SculkSensorPhase> f_154386_;
}
