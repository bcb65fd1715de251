// Stand-in for Minecraft's SugarCaneBlock.
package net.minecraft.world.level.block;

public class SugarCaneBlock extends Block {
    public SugarCaneBlock() { super(false); }
}
