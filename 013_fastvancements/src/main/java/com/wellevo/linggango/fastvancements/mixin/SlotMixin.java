package com.wellevo.linggango.fastvancements.mixin;

import com.wellevo.linggango.fastvancements.core.FastvancementsConfig;
import com.wellevo.linggango.fastvancements.duck.FastDuck;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stamps a lightweight {@code prevSize} marker on incoming item stacks before {@link Slot#set(ItemStack)}
 * overwrites the old stack reference. This allows threshold filtering to operate on "crossing" checks.
 */
@Mixin(Slot.class)
public abstract class SlotMixin {

    /**
     * Runs at HEAD, so getItem still returns the stack that is about to be replaced.
     */
    @Inject(method = "set(Lnet/minecraft/world/item/ItemStack;)V", at = @At("HEAD"))
    private void fastvancements$stampPrevSize(ItemStack newStack, CallbackInfo ci) {
        if (!FastvancementsConfig.containerMenuOpt) return;
        // Empty stacks are left unstamped. passesThreshold is never asked about them.
        if (newStack.isEmpty()) return;
        Slot self = (Slot) (Object) this;

        ItemStack oldStack = self.getItem();
        FastDuck.ItemStackDuck duck = (FastDuck.ItemStackDuck) (Object) newStack;

        // Only stamp when it stays the same item; otherwise mark the previous size as unknown.
        if (!oldStack.isEmpty() && ItemStack.isSameItemSameComponents(oldStack, newStack)) {
            // Example: 10 cobblestone replaced by 20 of the same with the same components records
            // 10, so the change is an increase from 10 to 20.
            duck.fastvancements$setPrevSize(oldStack.getCount());
        } else {
            // A different item or different components makes the size unknown, so any increase
            // passes the threshold filter.
            duck.fastvancements$setPrevSize(-1);
        }
    }
}
