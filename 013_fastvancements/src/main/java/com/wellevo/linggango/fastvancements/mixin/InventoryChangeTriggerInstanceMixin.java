/*
 * Adds two checks to each inventory_changed criterion instance. canFastFail lets the trigger skip
 * a listener outright when none of the instance's item predicates lists the changed stack's item,
 * using an item set built lazily once per instance. The injected head of matches, active while
 * fastItemMatching is on, replaces the vanilla check. Slot counts are tested first; then each item
 * predicate must be satisfied by the changed stack or by some inventory slot, tested through
 * ItemPredicateDuck.fastMatch.
 */
package com.wellevo.linggango.fastvancements.mixin;

import com.wellevo.linggango.fastvancements.core.FastvancementsConfig;
import com.wellevo.linggango.fastvancements.duck.FastDuck;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(InventoryChangeTrigger.TriggerInstance.class)
public abstract class InventoryChangeTriggerInstanceMixin implements FastDuck.TriggerInstanceDuck {

    /**
     * Cached analysis: analyzed guards a single computation, complex disables fast failing, and
     * exactItems is the union of every predicate's listed items.
     */
    @Unique private boolean fastvancements$analyzed;
    @Unique private boolean fastvancements$complex;
    @Unique private Set<Item> fastvancements$exactItems;

    @Unique
    private void fastvancements$analyze() {
        InventoryChangeTrigger.TriggerInstance self =
            (InventoryChangeTrigger.TriggerInstance) (Object) this;

        Set<Item> exact = new HashSet<>();
        // No item predicates means any stack can match, so the instance counts as complex and
        // never fast fails.
        boolean complex = self.items().isEmpty();

        for (ItemPredicate predicate : self.items()) {
            Set<Item> specific = ((FastDuck.ItemPredicateDuck) (Object) predicate).fastvancements$getSpecificItems();
            // A predicate with no item list can accept any item, so the union would miss matches;
            // mark the instance complex and stop.
            if (specific == null) {
                complex = true;
                break;
            }
            exact.addAll(specific);
        }

        fastvancements$exactItems = exact;
        fastvancements$complex = complex;
        fastvancements$analyzed = true;
    }

    @Override
    public boolean fastvancements$canFastFail(ItemStack stack) {
        if (!FastvancementsConfig.fastItemMatching) return false;
        if (!fastvancements$analyzed) fastvancements$analyze();
        // Example: predicates for diamond and for iron or gold give exactItems {diamond, iron,
        // gold}; a changed stack of dirt returns true and the listener is skipped.
        if (fastvancements$complex) return false;
        return !fastvancements$exactItems.contains(stack.getItem());
    }

    @Inject(method = "matches(Lnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/item/ItemStack;III)Z", at = @At("HEAD"), cancellable = true)
    private void fastvancements$fastMatches(Inventory inventory, ItemStack stack, int emptySlots, int fullSlots, int occupiedSlots, CallbackInfoReturnable<Boolean> cir) {
        if (!FastvancementsConfig.fastItemMatching) return;

        InventoryChangeTrigger.TriggerInstance self =
            (InventoryChangeTrigger.TriggerInstance) (Object) this;

        // Slot-count constraints are checked before any item work; a mismatch answers false
        // without testing stacks.
        if (!self.slots().matches(emptySlots, fullSlots, occupiedSlots)) {
            cir.setReturnValue(false);
            return;
        }

        List<ItemPredicate> predicates = self.items();
        if (predicates.isEmpty()) {
            cir.setReturnValue(true);
            return;
        }

        // With one predicate, only the changed stack is tested, so an empty changed stack answers
        // false even if the inventory already holds a match.
        if (predicates.size() == 1) {
            cir.setReturnValue(!stack.isEmpty() && fastvancements$fastTest(predicates.get(0), stack));
            return;
        }

        // The list is copied so satisfied predicates can be removed; each predicate needs one
        // matching stack, and the changed stack is tried before the inventory.
        List<ItemPredicate> remaining = new ArrayList<>(predicates);
        if (!stack.isEmpty()) remaining.removeIf(p -> fastvancements$fastTest(p, stack));
        if (remaining.isEmpty()) {
            cir.setReturnValue(true);
            return;
        }

        int containerSize = inventory.getContainerSize();
        // The scan stops as soon as every predicate is satisfied, and empty slots are never
        // tested.
        for (int i = 0; i < containerSize && !remaining.isEmpty(); i++) {
            ItemStack invStack = inventory.getItem(i);
            if (invStack.isEmpty()) continue;
            remaining.removeIf(p -> fastvancements$fastTest(p, invStack));
        }

        cir.setReturnValue(remaining.isEmpty());
    }

    @Unique
    private static boolean fastvancements$fastTest(ItemPredicate predicate, ItemStack stack) {
        return ((FastDuck.ItemPredicateDuck) (Object) predicate).fastvancements$fastMatch(stack);
    }
}
