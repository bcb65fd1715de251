// Stand-in for Minecraft's ItemSubPredicate: one further condition of an item predicate.
package net.minecraft.advancements.critereon;

import net.minecraft.world.item.ItemStack;

public interface ItemSubPredicate {
    boolean matches(ItemStack stack);

    interface Type<T extends ItemSubPredicate> {
    }
}
