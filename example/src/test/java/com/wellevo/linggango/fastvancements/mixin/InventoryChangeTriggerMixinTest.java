/*
 * Drives the inventory-changed trigger end to end. Listeners for several criteria of one
 * advancement are registered for a player, stacks are set through a stamping menu slot, and the
 * trigger fires after each change. The awarded set then shows which criteria the fast path let
 * through. Awards build up across steps, so each expected set includes the earlier ones. A second
 * part checks that the duck's fast match agrees with ItemPredicate.test over several stacks, and a
 * separate test fires the trigger with an empty stack.
 */
package com.wellevo.linggango.fastvancements.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import com.wellevo.linggango.fastvancements.duck.FastDuck;

import example.Host;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.InventoryChangeTrigger.TriggerInstance.Slots;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.advancements.critereon.ItemSubPredicate;
import net.minecraft.advancements.critereon.MinMaxBounds.Ints;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

class InventoryChangeTriggerMixinTest {
    /**
     * Two distinct Item instances act as two item types.
     */
    private final Item cobblestone = new Item();
    private final Item dirt = new Item();

    @Test
    void onlyAChangeCrossingAThresholdReachesTheCriteriaWhoseItemsCouldMatch() {
        ServerPlayer player = Host.get().addPlayer("Collector", 0);
        Inventory inventory = new Inventory(player);
        Slot slot = Applied.slot(inventory, 0);
        InventoryChangeTrigger trigger = Applied.inventoryChanged();
        AdvancementHolder advancement = new AdvancementHolder(new ResourceLocation("fastvancements_test", "stone_age"));
        // Covers an item alone, two count minimums, two items together, the other item, a
        // full-slot count, and a player condition.
        Map<String, InventoryChangeTrigger.TriggerInstance> criteria = Map.of(
                "any_cobblestone", Applied.instance(Slots.ANY, Applied.predicate(cobblestone, Ints.ANY, Map.of())),
                "twelve_cobblestone", Applied.instance(Slots.ANY, Applied.predicate(cobblestone, Ints.atLeast(12), Map.of())),
                "sixteen_cobblestone", Applied.instance(Slots.ANY, Applied.predicate(cobblestone, Ints.atLeast(16), Map.of())),
                "cobblestone_and_dirt", Applied.instance(Slots.ANY, Applied.predicate(cobblestone, Ints.ANY, Map.of()),
                        Applied.predicate(dirt, Ints.ANY, Map.of())),
                "dirt", Applied.instance(Slots.ANY, Applied.predicate(dirt, Ints.ANY, Map.of())),
                "a_full_slot", Applied.instance(new Slots(Ints.ANY, Ints.atLeast(1), Ints.ANY)),
                "cobblestone_as_another", Applied.instance(Optional.of(new ContextAwarePredicate(List.of(c -> c.thisEntity() != player))),
                        Slots.ANY, Applied.predicate(cobblestone, Ints.ANY, Map.of())));
        criteria.forEach((name, instance) -> trigger.addPlayerListener(player.getAdvancements(),
                new CriterionTrigger.Listener<>(instance, advancement, name)));
        Supplier<Set<String>> awarded = () -> player.getAdvancements().awardedCriteria(advancement);

        // The first set has no earlier stack, so the previous size is unknown.
        slot.set(Applied.stack(cobblestone, 10));
        trigger.trigger(player, inventory, slot.getItem());
        assertEquals(Set.of("any_cobblestone"), awarded.get(), "an unknown previous size passes; no slot is full; the player is not another");

        slot.set(Applied.stack(cobblestone, 12));
        trigger.trigger(player, inventory, slot.getItem());
        // twelve_cobblestone is not awarded even though 12 meets its minimum, so the thresholds
        // consulted come from the data packs, not from these listeners.
        assertEquals(Set.of("any_cobblestone"), awarded.get(), "10 to 12 crosses no threshold of the data packs");

        // Dirt goes straight into the inventory, bypassing the stamping slot, so the changed stack
        // stays cobblestone.
        inventory.setItem(1, Applied.stack(dirt, 1));
        inventory.setItem(2, Applied.stack(dirt, 64));
        slot.set(Applied.stack(cobblestone, 20));
        trigger.trigger(player, inventory, slot.getItem());
        // Crossing 16 lets every criterion whose items could match run, including
        // twelve_cobblestone, which now matches at 20.
        assertEquals(Set.of("any_cobblestone", "twelve_cobblestone", "sixteen_cobblestone", "cobblestone_and_dirt",
                "a_full_slot"), awarded.get(),
                "12 to 20 crosses 16; the dirt criterion is skipped as the changed stack is cobblestone");

        // An even-count sub-predicate makes the fast match consult sub-predicates.
        ItemSubPredicate even = stack -> stack.getCount() % 2 == 0;
        // A count minimum, an item-free minimum of 1, and cobblestone with the even check.
        List<ItemPredicate> predicates = List.of(Applied.predicate(cobblestone, Ints.atLeast(16), Map.of()),
                Applied.predicate(null, Ints.atLeast(1), Map.of()), Applied.predicate(cobblestone, Ints.ANY, Map.of(new ItemSubPredicate.Type<>() { }, even)));
        for (ItemPredicate predicate : predicates) {
            // The stacks straddle the 16 boundary and include another item and the empty stack.
            for (ItemStack stack : List.of(Applied.stack(cobblestone, 15), Applied.stack(cobblestone, 16), Applied.stack(cobblestone, 17),
                    Applied.stack(dirt, 16), ItemStack.EMPTY)) {
                // Only agreement with the game's test is required, whatever the result.
                assertEquals(predicate.test(stack), ((FastDuck.ItemPredicateDuck) predicate).fastvancements$fastMatch(stack));
            }
        }
    }

    @Test
    void anEmptiedSlotMeetsNoItemPredicate() {
        ServerPlayer player = Host.get().addPlayer("Emptier", 0);
        InventoryChangeTrigger trigger = Applied.inventoryChanged();
        AdvancementHolder advancement = new AdvancementHolder(new ResourceLocation("fastvancements_test", "any_item"));
        trigger.addPlayerListener(player.getAdvancements(), new CriterionTrigger.Listener<>(
                Applied.instance(Slots.ANY, Applied.predicate(null, Ints.ANY, Map.of())), advancement, "any_item"));

        // An empty stack must not satisfy even the item-free predicate.
        trigger.trigger(player, new Inventory(player), ItemStack.EMPTY);
        assertEquals(Set.of(), player.getAdvancements().awardedCriteria(advancement));
    }
}
