/*
 * When inventoryChangeOpt is on, replaces the body of InventoryChangeTrigger.trigger and cancels
 * the vanilla method on every path. A growing stack that crosses no collected threshold is dropped
 * before any listener is touched. Otherwise it reads the player's listeners through
 * SimpleCriterionTriggerAccessor and counts empty, occupied and full slots once. It then skips
 * listeners whose instance can fast fail and runs those whose player condition and matches both
 * succeed.
 */
package com.wellevo.linggango.fastvancements.mixin;

import com.wellevo.linggango.fastvancements.core.AdvancementThresholdManager;
import com.wellevo.linggango.fastvancements.core.FastvancementsConfig;
import com.wellevo.linggango.fastvancements.duck.FastDuck;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(InventoryChangeTrigger.class)
public abstract class InventoryChangeTriggerMixin {

    @Inject(method = "trigger(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/item/ItemStack;)V", at = @At("HEAD"), cancellable = true)
    private void fastvancements$fastTrigger(ServerPlayer player, Inventory inventory, ItemStack stack, CallbackInfo ci) {
        if (!FastvancementsConfig.inventoryChangeOpt) return;

        // Threshold filtering applies to stack count changes.
        if (!stack.isEmpty() && !AdvancementThresholdManager.passesThreshold(stack)) {
            // Cancelling here skips all criterion matching, so criteria see no count change that
            // stays between thresholds.
            ci.cancel();
            return;
        }

        // Listeners registered on SimpleCriterionTrigger, keyed by player advancements.
        @SuppressWarnings("unchecked")
        Map<PlayerAdvancements, Set<CriterionTrigger.Listener<InventoryChangeTrigger.TriggerInstance>>> playersMap =
            (Map<PlayerAdvancements, Set<CriterionTrigger.Listener<InventoryChangeTrigger.TriggerInstance>>>)
                ((SimpleCriterionTriggerAccessor) this).fastvancements$getPlayers();

        // The players map is keyed by the PlayerAdvancements object, so the lookup uses this
        // player's own instance; no entry means no active inventory criteria for this player.
        PlayerAdvancements playerAdvancements = player.getAdvancements();
        Set<CriterionTrigger.Listener<InventoryChangeTrigger.TriggerInstance>> listeners = playersMap.get(playerAdvancements);
        if (listeners == null || listeners.isEmpty()) {
            ci.cancel();
            return;
        }

        // Counted once per call and shared by every listener; e.g. 36 slots with 30 empty and 2 of
        // the 6 stacks at max size give empty 30, occupied 6, full 2.
        int full = 0;
        int empty = 0;
        int occupied = 0;

        int containerSize = inventory.getContainerSize();
        for (int i = 0; i < containerSize; i++) {
            ItemStack invStack = inventory.getItem(i);
            if (invStack.isEmpty()) {
                ++empty;
            } else {
                ++occupied;
                // A stack counts as full when its count reaches its own max stack size, so a
                // single unstackable item is full.
                if (invStack.getCount() >= invStack.getMaxStackSize()) {
                    ++full;
                }
            }
        }

        // Notify listeners, with fast pre-checks before full matching.
        List<CriterionTrigger.Listener<InventoryChangeTrigger.TriggerInstance>> validListeners = null;
        // One loot context for the player serves every listener's player condition.
        LootContext playerContext = EntityPredicate.createContext(player, player);
        for (CriterionTrigger.Listener<InventoryChangeTrigger.TriggerInstance> listener : listeners) {
            InventoryChangeTrigger.TriggerInstance instance = listener.trigger();
            if (((FastDuck.TriggerInstanceDuck) (Object) instance).fastvancements$canFastFail(stack)) {
                continue;
            }
            // An instance without a player condition accepts any player.
            if (instance.player().map(p -> p.matches(playerContext)).orElse(true)
                    && instance.matches(inventory, stack, full, empty, occupied)) {
                if (validListeners == null) validListeners = new ArrayList<>();
                validListeners.add(listener);
            }
        }

        // Listeners run only after the loop ends, so the listener set is not being iterated while
        // running them acts on the player's advancements.
        if (validListeners != null) {
            for (CriterionTrigger.Listener<InventoryChangeTrigger.TriggerInstance> listener : validListeners) {
                listener.run(playerAdvancements);
            }
        }

        // Cancel so the vanilla trigger does not match and run the same listeners a second time.
        ci.cancel();
    }
}
