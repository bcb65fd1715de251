// Stand-in for Minecraft's FluidState: a fluid's state, answering from its fluid.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) { this.fluid = fluid; }

    public Fluid m_76152_() { return fluid; }

    public boolean m_76178_() { return fluid == Fluids.f_76191_; }

    public boolean isEmpty() { return m_76178_(); }

    public boolean m_205070_(TagKey<Fluid> tag) { return fluid.tags().contains(tag); }

    public boolean is(TagKey<Fluid> tag) { return m_205070_(tag); }

    /** isSource: a fluid state made from its fluid is the full source block. */
    public boolean m_76170_() { return !m_76178_(); }

    public float m_76182_() { return m_76178_() ? 0f : 8f / 9f; }

    public float getOwnHeight() { return m_76182_(); }

    /**
     * Ignores level and pos, so fluid under the same fluid still gives 8/9, where the game gives
     * 1.
     */
    public float m_76155_(BlockGetter level, BlockPos pos) { return m_76182_(); }

    public float getHeight(BlockGetter level, BlockPos pos) { return m_76155_(level, pos); }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist");
    }

    public Vec3 m_76179_(BlockGetter level, BlockPos pos) { return Vec3.f_82478_; }
}
