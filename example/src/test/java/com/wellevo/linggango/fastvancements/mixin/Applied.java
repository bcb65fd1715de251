/*
 * Builds game objects with the fastvancements mixins applied through Mixins.create, passing
 * constructor arguments straight through. The nested subclasses play the part of Mixin's
 * injections. Each overridden method creates a callback, hands it to the named handler through
 * Handlers.call, and then runs the game's method only if the callback was not cancelled. Slot.set
 * is the exception and always stores the stack after its handler. Trigger also supplies the
 * accessor for SimpleCriterionTrigger's private players map by reading that field reflectively.
 */
package com.wellevo.linggango.fastvancements.mixin;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import example.Handlers;
import example.Mixins;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.advancements.critereon.ItemSubPredicate;
import net.minecraft.advancements.critereon.MinMaxBounds;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponentPredicate;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The game's objects with this mod's mixins applied, their injections calling the handlers as Mixin would. */
public final class Applied {
    private Applied() {
    }

    /**
     * The count goes straight to the ItemStack constructor.
     */
    public static ItemStack stack(Item item, int count) { return Mixins.create(ItemStackMixin.class, ItemStack.class, item, count); }

    public static ItemPredicate predicate(Item item, MinMaxBounds.Ints count, Map<ItemSubPredicate.Type<?>, ItemSubPredicate> sub) {
        // A null item gives an empty Optional, which the tests use for an item-free predicate;
        // otherwise a direct set holding just that item.
        Optional<HolderSet<Item>> items = item == null ? Optional.empty() : Optional.of(HolderSet.direct(Holder.direct(item)));
        // Components are always DataComponentPredicate.EMPTY.
        return Mixins.create(ItemPredicateMixin.class, ItemPredicate.class, items, count, DataComponentPredicate.EMPTY, sub);
    }

    public static InventoryChangeTrigger.TriggerInstance instance(InventoryChangeTrigger.TriggerInstance.Slots slots, ItemPredicate... items) {
        // Leaves the player condition empty.
        return instance(Optional.empty(), slots, items);
    }

    public static InventoryChangeTrigger.TriggerInstance instance(Optional<ContextAwarePredicate> player, InventoryChangeTrigger.TriggerInstance.Slots slots, ItemPredicate... items) {
        // Creates Instance rather than the plain TriggerInstance, so matches goes through the
        // handler; the varargs array becomes an immutable list.
        return Mixins.create(InventoryChangeTriggerInstanceMixin.class, Instance.class, player, slots, List.of(items));
    }

    /**
     * x and y are 0; MenuSlot sends set through the stamp handler.
     */
    public static Slot slot(Container container, int index) { return Mixins.create(SlotMixin.class, MenuSlot.class, container, index, 0, 0); }

    /**
     * Builds Trigger, so trigger calls reach the fast-trigger handler.
     */
    public static InventoryChangeTrigger inventoryChanged() { return Mixins.create(InventoryChangeTriggerMixin.class, Trigger.class); }

    public static class Instance extends InventoryChangeTrigger.TriggerInstance {
        public Instance(Optional<ContextAwarePredicate> player, Slots slots, List<ItemPredicate> items) { super(player, slots, items); }

        @Override
        public boolean matches(Inventory inventory, ItemStack stack, int full, int empty, int occupied) {
            // When the handler cancels, its return value replaces the game's matching entirely.
            CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("matches", true);
            Handlers.call(getClass(), this, "fastvancements$fastMatches", inventory, stack, full, empty, occupied, cir);
            return cir.isCancelled() ? cir.getReturnValue() : super.matches(inventory, stack, full, empty, occupied);
        }
    }

    public static class MenuSlot extends Slot {
        public MenuSlot(Container container, int slot, int x, int y) { super(container, slot, x, y); }

        @Override
        public void set(ItemStack stack) {
            // Non-cancellable, and it runs before super.set, so the handler still sees the slot's
            // old contents.
            Handlers.call(getClass(), this, "fastvancements$stampPrevSize", stack, new CallbackInfo("set", false));
            super.set(stack);
        }
    }

    public static class Trigger extends InventoryChangeTrigger implements SimpleCriterionTriggerAccessor {
        @Override
        public void trigger(ServerPlayer player, Inventory inventory, ItemStack stack) {
            CallbackInfo ci = new CallbackInfo("trigger", true);
            // The game's dispatch runs only if the handler left the callback uncancelled.
            Handlers.call(getClass(), this, "fastvancements$fastTrigger", player, inventory, stack, ci);
            if (!ci.isCancelled()) super.trigger(player, inventory, stack);
        }

        @Override
        public Map<?, ?> fastvancements$getPlayers() {
            try {
                // The field is declared on SimpleCriterionTrigger, so it is looked up there; any
                // reflection failure becomes an IllegalStateException.
                Field players = SimpleCriterionTrigger.class.getDeclaredField("players");
                players.setAccessible(true);
                return (Map<?, ?>) players.get(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
