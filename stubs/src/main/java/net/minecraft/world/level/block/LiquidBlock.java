// Stand-in for Minecraft's LiquidBlock: a block made of a fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

import net.minecraft.world.level.material.Fluid;

public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid) {
        super(false);
        this.fluid = fluid;
    }

    public Fluid fluid() { return fluid; }

    public static Property<Integer> LEVEL;
}
