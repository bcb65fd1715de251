// Stand-in for Minecraft's ItemPredicate: item set, count bounds, component and sub-predicate conditions.
package net.minecraft.advancements.critereon;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentPredicate;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The components predicate is stored, but test never checks it; Minecraft's version also requires
 * the stack's components to match it.
 */
public class ItemPredicate implements Predicate<ItemStack> {
    private final Optional<HolderSet<Item>> items;
    private final MinMaxBounds.Ints count;
    private final DataComponentPredicate components;
    private final Map<ItemSubPredicate.Type<?>, ItemSubPredicate> subPredicates;

    public ItemPredicate(Optional<HolderSet<Item>> items, MinMaxBounds.Ints count, DataComponentPredicate components,
                         Map<ItemSubPredicate.Type<?>, ItemSubPredicate> subPredicates) {
        this.items = items;
        this.count = count;
        this.components = components;
        this.subPredicates = subPredicates;
    }

    public Optional<HolderSet<Item>> items() { return items; }

    public MinMaxBounds.Ints count() { return count; }

    public DataComponentPredicate components() { return components; }

    public Map<ItemSubPredicate.Type<?>, ItemSubPredicate> subPredicates() { return subPredicates; }

    @Override
    public boolean test(ItemStack stack) {
        if (items.isPresent() && !items.get().contains(stack.getItemHolder())) return false;
        if (!count.matches(stack.getCount())) return false;
        return subPredicates.values().stream().allMatch(p -> p.matches(stack));
    }
}
