// Stand-in for Minecraft's Blocks: the blocks this project names.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluids;

public class Blocks {
    public static final Block f_50375_ = new Block();
    public static final Block f_50016_ = new AirBlock();
    public static final Block f_49990_ = new LiquidBlock(Fluids.f_76193_);
    public static final Block f_50069_ = new Block();
    public static final Block f_50222_ = new Block();
    public static final Block f_50652_ = new Block();
    public static final Block f_50079_ = new Block();
    public static final Block f_50062_ = new Block();
    public static final Block f_50064_ = new Block();
    public static final Block f_49994_ = new Block();
    public static final Block f_50129_ = new Block();
    public static final Block f_152544_ = new Block();
    public static final Block f_50127_ = new Block();
    public static final Block f_50125_ = new Block();
    public static final Block f_50394_ = new Block();
    public static final Block f_152543_ = new Block();
    public static final Block f_220833_ = new Block();
    public static final Block f_220834_ = new Block();
}
