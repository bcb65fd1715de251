// Stand-in for Minecraft's EnchantmentTableBlock: the offsets where bookshelves count.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;

public class EnchantmentTableBlock extends Block {
    public static List<BlockPos> f_207902_ = List.of();
}
