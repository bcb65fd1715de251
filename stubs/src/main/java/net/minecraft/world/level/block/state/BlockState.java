// Stand-in for Minecraft's BlockState: a block's state, answering from its block.
package net.minecraft.world.level.block.state;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block m_60734_() { return block; }

    public boolean m_60713_(Block other) { return block == other; }

    public boolean m_204336_(TagKey<Block> tag) { return block.tags().contains(tag); }

    public boolean m_60795_() { return block instanceof AirBlock; }

    /** isSolid. */
    public boolean m_280555_() { return block.solid(); }

    /**
     * Only liquid blocks give a fluid here, always their fluid's default state with the LEVEL
     * value ignored, so a waterlogged block still gives the empty fluid, unlike Minecraft.
     */
    public FluidState m_60819_() { return block instanceof LiquidBlock liquid ? liquid.fluid().m_76145_() : Fluids.f_76191_.m_76145_(); }

    public boolean m_60783_(LevelReader level, BlockPos pos, Direction face) { return block.solid(); }

    /** hasBlockEntity. */
    public boolean m_155947_() { return false; }

    /** getDestroySpeed: the block's hardness. */
    public float m_60800_(BlockGetter level, BlockPos pos) { return m_60734_().destroyTime(); }

    private final Map<Property<?>, Comparable<?>> values = new HashMap<>();

    /** Stand-in control: sets a property value, as the block's state definition would hold it. */
    public <T extends Comparable<T>> BlockState with(Property<T> property, T value) {
        // Changes this state in place and returns it, so every holder of a block's shared default
        // state sees the new value; Minecraft's states are immutable.
        values.put(property, value);
        return this;
    }


    public boolean is(Block other) { return m_60713_(other); }

    public boolean is(TagKey<Block> tag) { return m_204336_(tag); }

    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Object v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist");
        return (T) v;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) { return m_61143_(property); }

    public FluidState getFluidState() { return m_60819_(); }

    public boolean isAir() { return m_60795_(); }

    /**
     * Always 0 in this stub, whereas Minecraft's light-emitting blocks such as torches give their
     * own level.
     */
    public int m_60791_() { return 0; }

    public int getLightEmission() { return m_60791_(); }

    public boolean m_60815_() { return block.solid(); }

    public boolean canOcclude() { return m_60815_(); }

    public MapColor m_284242_(BlockGetter level, BlockPos pos) { return MapColor.NONE; }

    /**
     * Only a full cube or nothing here, chosen by the solid flag; Minecraft gives each block its
     * own shape, such as a slab's half cube.
     */
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return block.solid() ? VoxelShape.BLOCK : VoxelShape.EMPTY; }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return m_60808_(level, pos); }

    public boolean m_60838_(BlockGetter level, BlockPos pos) { return block.solid(); }

    public boolean m_60804_(BlockGetter level, BlockPos pos) { return block.solid(); }

    public boolean isFaceSturdy(LevelReader level, BlockPos pos, Direction side) { return m_60783_(level, pos, side); }
}
