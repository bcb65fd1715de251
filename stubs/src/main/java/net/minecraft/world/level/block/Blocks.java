// Stand-in for Minecraft's Blocks: the blocks this project names.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block f_50375_ = new Block();
}
