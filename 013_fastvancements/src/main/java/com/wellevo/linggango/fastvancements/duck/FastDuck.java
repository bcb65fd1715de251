/*
 * Declares nested interfaces that give item stacks, item predicates and trigger instances extra
 * methods, each prefixed with the same namespace, for checks against an ItemStack.
 */
package com.wellevo.linggango.fastvancements.duck;

import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface FastDuck {

    interface ItemStackDuck {
        void fastvancements$setPrevSize(int size);
        int fastvancements$getPrevSize();
    }

    interface ItemPredicateDuck {
        boolean fastvancements$fastMatch(ItemStack stack);
        /**
         * Returns a set of Item values that this predicate exposes.
         */
        Set<Item> fastvancements$getSpecificItems();
        boolean fastvancements$isComplex();
    }

    interface TriggerInstanceDuck {
        boolean fastvancements$canFastFail(ItemStack stack);
    }
}
