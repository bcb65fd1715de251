/*
 * Guards the Enigmatic Legacy amulet's inventory snapshot. A HEAD injection cancels the store when
 * a snapshot already exists and a helper finds every inventory stack empty.
 */
package com.wellevo.linggango.linggango_tweaks.mixin.enigmatic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * <p>Skips {@code EldritchAmulet.storeInventory} when a persisted inventory is already
 * stored and the player's inventory is entirely empty, so the first snapshot is kept.
 */
@Mixin(targets = "com.aizistral.enigmaticlegacy.items.EldritchAmulet", remap = false)
class EldritchAmuletSnapshotGuard {
    @Inject(method = "storeInventory", at = @At("HEAD"), cancellable = true, remap = false)
    private void linggango_tweaks$keepFirstSnapshot(ServerPlayer player, CallbackInfo ci) {
        // The stored-key test runs first, so the slot scan is skipped when no snapshot is saved. A
        // player holding even one item still gets a fresh snapshot.
        if (player.getPersistentData().m_128469_("PlayerPersisted").m_128441_("ELPersistentInventory")
                && carriesNothing(player.m_150109_())) {
            ci.cancel();
        }
    }

    @Unique
    private static boolean carriesNothing(Inventory inv) {
        // Returns false on the first non-empty stack across the three lists, and true only when
        // all of them are empty.
        for (ItemStack stack : inv.f_35974_) if (!stack.m_41619_()) return false;
        for (ItemStack stack : inv.f_35975_) if (!stack.m_41619_()) return false;
        for (ItemStack stack : inv.f_35976_) if (!stack.m_41619_()) return false;
        return true;
    }
}
