// Stand-in for Minecraft's VineBlock.
package net.minecraft.world.level.block;

public class VineBlock extends Block {
    public VineBlock() { super(false); }
}
