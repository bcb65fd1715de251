// Stand-in for Minecraft's GrowingPlantBlock.
package net.minecraft.world.level.block;

public class GrowingPlantBlock extends Block {
    public GrowingPlantBlock() { super(false); }
}
