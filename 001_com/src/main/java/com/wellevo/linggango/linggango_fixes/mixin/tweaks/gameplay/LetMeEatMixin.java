package com.wellevo.linggango.linggango_fixes.mixin.tweaks.gameplay;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Additional features for Let-Me-Eat:
 * Allows the player to eat at any time, even when not hungry.
 * Player.tick causes the offhand item to be updated every tick
 */
@Mixin(Player.class)
class LetMeEatMixin {

    /**
     * Setting the return value at HEAD skips the original body, so canAlwaysEat is ignored.
     */
    @Inject(method = "canEat", at = @At("HEAD"), cancellable = true)
    private void alwaysEat(boolean canAlwaysEat, CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(true);
    }

    /**
     * TAIL runs this after the rest of the player's tick each tick.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void offHandInventoryTick(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class does not extend Player.
        Player player = (Player) (Object) this;
        ItemStack offhandStack = player.m_21206_();
        // Update offhand item with inventory tick logic
        // Slot 99 is used as a dummy slot index for offhand
        if (!offhandStack.m_41619_()) {
            // Empty stacks are skipped, so only a real offhand item gets the inventory tick.
            offhandStack.m_41666_(player.m_9236_(), player, 99, false);
        }
    }

}
