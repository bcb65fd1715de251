/*
 * Clears a stack's tag by passing null to m_41751_ when the tag passes the m_128456_ check. Create
 * FilterItems are left alone; null stacks and stacks without a tag are skipped.
 */
package com.wellevo.linggango.linggango_fixes.fixes;

import com.simibubi.create.content.logistics.filter.FilterItem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public class ItemSplitFix {
	public static void fixBug(@Nullable ItemStack stack) {
		if (stack != null) {
			CompoundTag tag = stack.m_41783_();
			if (tag != null) {
				if (tag.m_128456_()) {
					if (!(stack.m_41720_() instanceof FilterItem)) {
						stack.m_41751_(null);
					}
				}
			}
		}
	}
}
