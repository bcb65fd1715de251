/*
 * Gives ItemPredicate cached facts and a cheaper test for the inventory trigger code. isComplex
 * reports whether component or sub-predicate checks are present. getSpecificItems turns the item
 * holder set into a plain item set, or null when any item is allowed. fastMatch tests item and
 * count directly and calls the full test only for complex predicates.
 */
package com.wellevo.linggango.fastvancements.mixin;

import com.wellevo.linggango.fastvancements.duck.FastDuck;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(ItemPredicate.class)
public abstract class ItemPredicateMixin implements FastDuck.ItemPredicateDuck {

    /**
     * Each computed flag makes its value be worked out on first use and reused afterwards.
     */
    @Unique private boolean fastvancements$complexComputed;
    @Unique private boolean fastvancements$complex;
    @Unique private boolean fastvancements$itemsComputed;
    @Unique private Set<Item> fastvancements$specificItems;

    @Unique
    private ItemPredicate fastvancements$self() {
        return (ItemPredicate) (Object) this;
    }

    @Override
    public boolean fastvancements$isComplex() {
        if (!fastvancements$complexComputed) {
            ItemPredicate self = fastvancements$self();
            // Complex when component data must be checked or any sub-predicate exists; item and
            // count alone leave the predicate simple.
            fastvancements$complex = !self.components().alwaysMatches() || !self.subPredicates().isEmpty();
            fastvancements$complexComputed = true;
        }
        return fastvancements$complex;
    }

    @Override
    public Set<Item> fastvancements$getSpecificItems() {
        if (!fastvancements$itemsComputed) {
            Optional<HolderSet<Item>> items = fastvancements$self().items();
            if (items.isPresent()) {
                Set<Item> set = new HashSet<>();
                for (Holder<Item> holder : items.get()) {
                    set.add(holder.value());
                }
                fastvancements$specificItems = Collections.unmodifiableSet(set);
            } else {
                // Null, not an empty set, signals no item restriction; the trigger instance
                // analysis treats it as complex.
                fastvancements$specificItems = null;
            }
            fastvancements$itemsComputed = true;
        }
        return fastvancements$specificItems;
    }

    @Override
    public boolean fastvancements$fastMatch(ItemStack stack) {
        ItemPredicate self = fastvancements$self();

        Optional<HolderSet<Item>> items = self.items();
        if (items.isPresent() && !items.get().contains(stack.getItemHolder()))
            return false;

        if (!self.count().matches(stack.getCount()))
            return false;

        // For a simple predicate, the item and count checks above already decide the result, so
        // the full test is skipped.
        if (fastvancements$isComplex())
            return self.test(stack);

        return true;
    }
}
