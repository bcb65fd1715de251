// Stand-in for Minecraft's WaterlilyBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class WaterlilyBlock extends BushBlock {
}
