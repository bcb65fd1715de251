/*
 * Replaces or short-circuits four ClientProxy client paths at their head, and each path is
 * switched by a LighterCitadelConfig flag read on every call. When a flag is off, the injection
 * returns without touching the callback, so Citadel's own method runs. The hover tick and the
 * hover progress read share optimizeHoverAnimations, so either both go through HoverAnimationState
 * or neither does. With optimizePatreonFollowerRender on and disablePatreonFollowers off,
 * Citadel's player render runs only for a player listed in PatreonIndex who passes the checks
 * below.
 */
package com.wellevo.lightercitadel.mixin.client;

import com.github.alexthe666.citadel.ClientProxy;
import com.github.alexthe666.citadel.client.tick.ClientTickRateTracker;
import com.wellevo.lightercitadel.LighterCitadelConfig;
import com.wellevo.lightercitadel.client.HoverAnimationState;
import com.wellevo.lightercitadel.client.PatreonIndex;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderPlayerEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Per-frame / per-tick client hot paths.
 */
@Mixin(value = ClientProxy.class, remap = false)
public abstract class ClientProxyMixin {

    /**
     * Shadowed from ClientProxy. The replaced tick hands it to HoverAnimationState and then sets
     * it to null, so a stack reaches HoverAnimationState.tick at most once unless the field is set
     * again.
     */
    @Shadow private ItemStack lastHoveredItem;

    /**
     * Lets entities tick right away on the client when no tick-rate modifiers and no
     * special tick entities are active.
     */
    @Inject(method = "canEntityTickClient", at = @At("HEAD"), cancellable = true)
    private void lightercitadel$fastEntityTickCheck(Level level, Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (!LighterCitadelConfig.fastEntityTickCheckClient) {
            return;
        }
        // With cacheClientTracker on, this lookup is answered from ClientTrackerCache by
        // ClientTickRateTrackerMixin whenever that cache has an entry, even though it runs for
        // every entity.
        ClientTickRateTracker tracker = ClientTickRateTracker.getForClient(Minecraft.m_91087_());
        // The answer is forced to true only when both lists are empty; if either list holds an
        // entry, no value is set and Citadel's check decides.
        if (tracker.tickRateModifierList.isEmpty() && tracker.specialTickRateEntities.isEmpty()) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "tickMouseOverAnimations", at = @At("HEAD"), cancellable = true)
    private void lightercitadel$tickMouseOverAnimations(CallbackInfo ci) {
        if (!LighterCitadelConfig.optimizeHoverAnimations) return;
        // Cancelling stops Citadel's own tick, so while the flag is on, hover state advances only
        // in HoverAnimationState.
        ci.cancel();
        HoverAnimationState.tick(lastHoveredItem);
        lastHoveredItem = null;
    }

    @Inject(method = "getMouseOverProgress", at = @At("HEAD"), cancellable = true)
    private void lightercitadel$getMouseOverProgress(ItemStack stack, CallbackInfoReturnable<Float> cir) {
        if (LighterCitadelConfig.optimizeHoverAnimations) {
            // Reads the state advanced by the replaced tick above, so both must stay under the
            // same flag for the progress values to move.
            cir.setReturnValue(HoverAnimationState.progress(stack));
        }
    }

    /**
     * Skips the follower render unless the player shows a cape, is not a spectator and is
     * listed in the patreon index.
     */
    @Inject(method = "playerRender", at = @At("HEAD"), cancellable = true)
    private void lightercitadel$playerRender(RenderPlayerEvent.Post e, CallbackInfo ci) {
        // Checked first, so disabling followers wins over the optimize flag.
        if (LighterCitadelConfig.disablePatreonFollowers) {
            ci.cancel();
            return;
        }
        // Past this point every path either cancels or returns without cancelling; returning here
        // leaves the whole render to Citadel.
        if (!LighterCitadelConfig.optimizePatreonFollowerRender) return;
        // Followers are hidden.
        if (ClientProxy.hideFollower) {
            ci.cancel();
            return;
        }
        Player player = e.getEntity();

        if (player.m_36170_(PlayerModelPart.CAPE) && !player.m_5833_()) {
            // Only known patreons keep the original render.
            if (PatreonIndex.isEmpty() || !PatreonIndex.isPatreon(player.m_36316_().getName())) {
                // An empty index cancels the render for every player without asking isPatreon.
                ci.cancel();
            }
            // Returning without a cancel lets Citadel's playerRender run for this listed player.
            return;
        }
        // No cape shown or spectating: nothing to render.
        ci.cancel();
    }
}
