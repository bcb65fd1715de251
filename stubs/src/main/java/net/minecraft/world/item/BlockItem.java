// Stand-in for Minecraft's BlockItem: only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    public Block getBlock() { return null; }
}
