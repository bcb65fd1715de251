// Stand-in for Minecraft's LiquidBlock: a block made of a fluid.
package net.minecraft.world.level.block;

import java.util.stream.IntStream;

import net.minecraft.world.level.block.state.properties.Property;

import net.minecraft.world.level.material.Fluid;

public class LiquidBlock extends Block {
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid) {
        super(false);
        this.fluid = fluid;
        m_49966_().with(LEVEL, 0);
    }

    public Fluid fluid() { return fluid; }

    public static final Property<Integer> LEVEL = new Property<>("level", IntStream.rangeClosed(0, 15).boxed().toList());
}
