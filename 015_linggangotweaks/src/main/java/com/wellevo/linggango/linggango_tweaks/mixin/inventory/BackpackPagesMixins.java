/*
 * Extends Sophisticated Backpacks so that player inventory slots past 40 are treated as a backpack
 * source. One mixin registers a handler under a shared name, and the other maps keybind slot
 * lookups to that name.
 */
package com.wellevo.linggango.linggango_tweaks.mixin.inventory;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryHandler;
import net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * <p>Registers player inventory slots 41-121 with Sophisticated Backpacks as an extra
 * inventory handler, and lets the backpack keybind resolve those slots to it.
 */
public final class BackpackPagesMixins {
    /**
     * Handler key shared by both mixins; the keybind answer must match the registered name for the
     * slot to resolve.
     */
    static final String PAGES = "linggango_pages";

    private BackpackPagesMixins() {}

    @Pseudo
    @Mixin(
            targets = "net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider",
            remap = false
    )
    public abstract static class Provider {
        /**
         * Runs once each provider's constructor returns. The handler reports 122 slots and returns
         * an empty stack for indices below 41, so only slots 41 to 121 yield player items.
         */
        @Inject(method = "<init>", at = @At("RETURN"), require = 0, remap = false)
        private void linggango$addPages(CallbackInfo ci) {
            ((PlayerInventoryProvider) (Object) this)
                    .addPlayerInventoryHandler(PAGES, player -> PlayerInventoryHandler.SINGLE_IDENTIFIER,
                            (player, identifier) -> 122,
                            (player, identifier, slot) -> slot < 41 ? ItemStack.f_41583_ : player.m_150109_().m_8020_(slot),
                            true, false, false, false);
        }
    }

    @Pseudo
    @Mixin(
            targets = "net.p3pp3rf1y.sophisticatedbackpacks.client.KeybindHandler",
            remap = false
    )
    public abstract static class Keybind {
        @Inject(method = "getPlayerInventoryHandlerName", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
        private static void linggango$pageSlots(int slotIndex, CallbackInfoReturnable<Optional<String>> cir) {
            // Only fills in an empty answer, so a handler that already resolved the slot wins. For
            // example, slot 40 stays unclaimed, slots 41 and 121 map to the pages handler, and
            // slot 122 does not.
            if (cir.getReturnValue().isEmpty() && slotIndex >= 41 && slotIndex < 122) {
                cir.setReturnValue(Optional.of(PAGES));
            }
        }
    }
}
