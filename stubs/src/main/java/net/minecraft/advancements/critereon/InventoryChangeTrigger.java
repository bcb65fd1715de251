// Stand-in for Minecraft's InventoryChangeTrigger: its instances' player, slot-count and item conditions.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft, matches tests the changed stack, even an empty one, against every item
 * predicate; Minecraft tests a lone predicate only against a non-empty changed stack, and several
 * only against occupied slots.
 */
public class InventoryChangeTrigger extends SimpleCriterionTrigger<InventoryChangeTrigger.TriggerInstance> {
    /** Called when a slot of the player's inventory changes; the game's own dispatch is not modelled. */
    public void trigger(ServerPlayer player, Inventory inventory, ItemStack stack) {
    }

    public static class TriggerInstance {
        private final Optional<ContextAwarePredicate> player;
        private final Slots slots;
        private final List<ItemPredicate> items;

        public TriggerInstance(Optional<ContextAwarePredicate> player, Slots slots, List<ItemPredicate> items) {
            this.player = player;
            this.slots = slots;
            this.items = items;
        }

        public Optional<ContextAwarePredicate> player() { return player; }

        public Slots slots() { return slots; }

        public List<ItemPredicate> items() { return items; }

        /** The slot counts match and each item predicate matches the changed stack or an occupied slot. */
        public boolean matches(Inventory inventory, ItemStack stack, int full, int empty, int occupied) {
            if (!slots.matches(full, empty, occupied)) return false;
            List<ItemPredicate> remaining = new ArrayList<>(items);
            remaining.removeIf(p -> p.test(stack));
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack slot = inventory.getItem(i);
                if (!slot.isEmpty()) remaining.removeIf(p -> p.test(slot));
            }
            return remaining.isEmpty();
        }

        public record Slots(MinMaxBounds.Ints occupied, MinMaxBounds.Ints full, MinMaxBounds.Ints empty) {
            public static final Slots ANY = new Slots(MinMaxBounds.Ints.ANY, MinMaxBounds.Ints.ANY, MinMaxBounds.Ints.ANY);

            public boolean matches(int full, int empty, int occupied) {
                return this.full.matches(full) && this.empty.matches(empty) && this.occupied.matches(occupied);
            }
        }
    }
}
