package com.wellevo.linggango.linggango_tweaks.mixin.minecraft;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.wellevo.linggango.linggango_tweaks.inventory.BigInventory;
import com.wellevo.linggango.linggango_tweaks.inventory.ScrollMenu;

import net.minecraft.core.NonNullList;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives container menus a scrollable 27-slot window over the enlarged player inventory,
 * and keeps the window's slots in sync with the client.
 */
@Mixin(AbstractContainerMenu.class)
public abstract class ContainerMenuMixin implements ScrollMenu {
    @Shadow @Final public NonNullList<Slot> f_38839_;
    @Shadow @Final private NonNullList<ItemStack> f_38841_;
    @Shadow @Final private NonNullList<ItemStack> f_150394_;

    /**
     * lt$window caches menu slot indices; lt$scanned is the slot count at the last scan; lt$row is
     * the first visible row.
     */
    @Unique private int[] lt$window;
    @Unique private int lt$scanned;
    @Unique private int lt$row;

    /**
     * <p>Rescans the window slots whenever the slot list size changes; returns null when
     * the menu has no window.
     */
    @Override
    public int[] lt$window() {
        // Slots can be added after the menu exists, so a size change invalidates the cache. A list
        // of the same size is not rescanned.
        if (lt$window == null || lt$scanned != f_38839_.size()) {
            lt$scanned = f_38839_.size();
            lt$window = BigInventory.window(f_38839_);
            // The row comes from the first window slot, for example linear index 36 / 9 = row 4.
            lt$row = lt$window.length == 0 ? 0 : BigInventory.linear(f_38839_.get(lt$window[0]).getSlotIndex()) / 9;
        }
        // An empty scan stays cached to avoid rescanning, but callers see null.
        return lt$window.length == 0 ? null : lt$window;
    }

    @Override public int lt$row() { return lt$row; }

    @Override
    public boolean lt$scroll(int row) {
        int[] window = lt$window();
        if (window == null) return false;

        // The row is clamped so three rows stay visible; with 10 rows, row ranges over 0..7.
        row = Mth.m_14045_(row, 0, BigInventory.rows((Inventory) f_38839_.get(window[0]).f_40218_) - 3);
        // When the row is unchanged, no slots or snapshots are touched.
        if (row == lt$row) return false;
        lt$row = row;

        // Assumes the window holds at least 27 menu slots. For row 2 and k 5, container receives
        // 23.
        for (int k = 0; k < 27; k++) {
            Slot slot = f_38839_.get(window[k]);
            slot.f_40217_ = BigInventory.container(row * 9 + k);
            // Update both snapshots to the new contents so the scroll itself is not broadcast as a change.
            ItemStack now = slot.m_7993_().m_41777_();
            f_38841_.set(window[k], now);
            // Both lists receive the same copied instance.
            f_150394_.set(window[k], now);
        }
        return true;
    }

    /**
     * <p>When the move range covers the window, leftover items spill into the inventory
     * outside the visible rows (server side only).
     */
    @Inject(method = "moveItemStackTo", at = @At("RETURN"), cancellable = true)
    private void lt$spill(ItemStack stack, int from, int to, boolean reverse, CallbackInfoReturnable<Boolean> cir) {
        // An empty leftover means everything was moved, so there is nothing to spill.
        if (stack.m_41619_()) return;
        int[] window = lt$window();
        if (window == null) return;
        // Only the first window index inside [from, to) matters, so the spill is tried at most
        // once.
        for (int i : window) {
            if (i < from || i >= to) continue;
            Inventory inv = (Inventory) f_38839_.get(window[0]).f_40218_;
            // The spill targets everything except the visible rows, for example slots 18-44 when
            // row is 2. Success overrides the original result with true.
            if (!inv.f_35978_.m_9236_().f_46443_
                    && BigInventory.spill(inv, BigInventory.rows(inv) * 9, stack, lt$row * 9, lt$row * 9 + 27)) {
                cir.setReturnValue(true);
            }
            return;
        }
    }

    /**
     * <p>Window slots of the player's own open menu are sent by their inventory slot index
     * instead of the menu slot index.
     */
    @WrapOperation(method = "synchronizeSlotToRemote", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/inventory/ContainerSynchronizer;sendSlotChange(Lnet/minecraft/world/inventory/AbstractContainerMenu;ILnet/minecraft/world/item/ItemStack;)V"))
    private void lt$sendByContainerSlot(ContainerSynchronizer synchronizer, AbstractContainerMenu menu,
            int index, ItemStack stack, Operation<Void> original) {
        int[] window = lt$window();
        Slot slot = f_38839_.get(index);
        // Only when the slot is in the window and the player has this menu open in either of the
        // two menu fields.
        if (window != null && BigInventory.inWindow(window, index)
                && slot.f_40218_ instanceof Inventory inv
                && inv.f_35978_ instanceof ServerPlayer player
                && (player.f_36096_ == menu || player.f_36095_ == menu)) {
            // Container id -2 addresses the player's inventory slot directly. The early return
            // keeps the slot from also being sent by menu index.
            player.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(-2, 0, slot.m_150661_(), stack));
            return;
        }
        original.call(synchronizer, menu, index, stack);
    }

    /**
     * <p>After a full resync, sends every window slot again by its inventory slot index.
     */
    @Inject(method = "sendAllDataToRemote", at = @At("RETURN"))
    private void lt$resendPagedSlots(CallbackInfo ci) {
        // Runs after the method's own packets, so these are sent last. Nothing is resent unless
        // the first window slot belongs to a server player's inventory.
        int[] window = lt$window();
        if (window == null) return;
        if (!(f_38839_.get(window[0]).f_40218_ instanceof Inventory inv)
                || !(inv.f_35978_ instanceof ServerPlayer player)) return;
        for (int i : window) {
            Slot slot = f_38839_.get(i);
            player.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(
                    -2, 0, slot.m_150661_(), slot.m_7993_().m_41777_()));
        }
    }

    /**
     * <p>On the client, menu-indexed writes into window slots are dropped; those slots are
     * updated through their inventory index instead.
     */
    @WrapWithCondition(method = {"setItem(IILnet/minecraft/world/item/ItemStack;)V", "initializeContents"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/inventory/Slot;set(Lnet/minecraft/world/item/ItemStack;)V"))
    private boolean lt$keepPagedSlots(Slot slot, ItemStack stack) {
        // Server side, and slots not backed by an Inventory, always keep the write.
        if (!(slot.f_40218_ instanceof Inventory inv) || !inv.f_35978_.m_9236_().f_46443_) return true;
        int[] window = lt$window();
        return window == null || !BigInventory.inWindow(window, slot.f_40219_);
    }
}
