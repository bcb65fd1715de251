/*
 * Overwrites EnchantmentTableBlock's static offset list with one built from the box (-3,-1,-3) to
 * (3,1,3), dropping positions whose two checked coordinates both lie within -1..1.
 */
package com.wellevo.linggango.linggango_fixes.mixin.tweaks.gameplay;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EnchantmentTableBlock;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(EnchantmentTableBlock.class)
class EnchantmentTableBlockMixin {
    @Shadow
    @Final
    @Mutable
    public static List<BlockPos> f_207902_ = BlockPos.m_121886_(-3, -1, -3, 3, 1, 3)
            .filter(pos -> Math.abs(pos.m_123341_()) >= 2 || Math.abs(pos.m_123343_()) >= 2)
            .map(BlockPos::m_7949_)
            .toList();
}
