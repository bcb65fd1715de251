// Stand-in for Minecraft's FluidState: a fluid's state, answering from its fluid.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) { this.fluid = fluid; }

    public Fluid m_76152_() { return fluid; }

    public boolean m_76178_() { return fluid == Fluids.f_76191_; }

    public boolean m_205070_(TagKey<Fluid> tag) { return fluid.tags().contains(tag); }
}
