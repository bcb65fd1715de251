// Stand-in for Minecraft's Block: whether it is solid, the tags it is in, and its default state.
package net.minecraft.world.level.block;
import net.minecraft.world.level.block.state.StateDefinition;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final boolean solid;
    private final float destroyTime;
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private final BlockState defaultState = new BlockState(this);

    public Block() { this(true); }

    public Block(boolean solid) {
        this.solid = solid;
        this.destroyTime = 0f;
    }

    /** A solid block with the given hardness. */
    public Block(float destroyTime) {
        this.solid = true;
        this.destroyTime = destroyTime;
    }

    public float destroyTime() { return destroyTime; }

    public boolean solid() { return solid; }

    /** The tags this block is in (filled by whoever loads tag data). */
    public Set<TagKey<Block>> tags() { return tags; }

    public BlockState m_49966_() { return defaultState; }

    private final StateDefinition<Block, BlockState> stateDefinition = new StateDefinition<>();

    public StateDefinition<Block, BlockState> m_49965_() { return stateDefinition; }

    public BlockState defaultBlockState() { return m_49966_(); }
}
