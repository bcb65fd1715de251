// Stand-in for Minecraft's CropBlock: only the members this project calls.
package net.minecraft.world.level.block;

public class CropBlock extends BushBlock {
}
