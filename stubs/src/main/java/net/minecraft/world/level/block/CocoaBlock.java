// Stand-in for Minecraft's CocoaBlock.
package net.minecraft.world.level.block;

public class CocoaBlock extends Block {
    public CocoaBlock() { super(false); }
}
