/*
 * Replaces the Remedium sigil's per-player tick with its own logic. The injected handler cancels
 * the original method at its head and does all the work here. It looks up the player's entry in
 * the shared static map, reads the entry's stored stack and last-clean tick through the accessor
 * interface, and resolves the real Remedium stack, either directly or inside a holding sigil. The
 * entry is dropped when the stack is gone, no active sigil is left in the player's inventory
 * slots, the binding is missing, or payment fails. Otherwise effects are cleared at most once per
 * 20-tick interval.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.animus;

import com.teamdman.animus.items.sigils.ItemSigilRemedium;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import wayoftime.bloodmagic.common.item.sigil.ItemSigilHolding;
import wayoftime.bloodmagic.core.data.Binding;
import wayoftime.bloodmagic.core.data.SoulNetwork;
import wayoftime.bloodmagic.core.data.SoulTicket;
import wayoftime.bloodmagic.util.BooleanResult;
import wayoftime.bloodmagic.util.helper.NetworkHelper;

@Mixin(value = ItemSigilRemedium.class, remap = false)
public class RemediumFixMixin {

    /**
     * Shared with the target class. The value type is a wildcard, so entries are read as Object
     * and cast to the accessor.
     */
    @Shadow
    @Final
    private static Map<UUID, ?> activeSigils;

    @Inject(method = "tickActiveSigils", at = @At("HEAD"), cancellable = true)
    private static void linggango$fixClassCastAndFunctionality(Player player, ServerLevel level, CallbackInfo ci) {
        // Cancelling first means the original body never runs, whichever return path this method
        // takes.
        ci.cancel();

        UUID playerId = player.m_20148_();
        Object activeSigilObj = activeSigils.get(playerId);

        if (activeSigilObj == null) return;

        // This cast works because the nested mixin below applies the accessor interface to the
        // entry class.
        ActiveSigilAccessor activeSigil = (ActiveSigilAccessor) activeSigilObj;
        ItemStack storedStack = activeSigil.linggango$getStack();

        if (storedStack == null || storedStack.m_41619_()) {
            activeSigils.remove(playerId);
            return;
        }

        ItemStack sigilStack = null;
        ItemSigilRemedium sigil = null;

        // A holding sigil can contain several sigils. Only the first active Remedium found inside
        // is used for the binding and for switching off.
        if (storedStack.m_41720_() instanceof ItemSigilRemedium) {
            sigilStack = storedStack;
            sigil = (ItemSigilRemedium) storedStack.m_41720_();
        } else if (storedStack.m_41720_() instanceof ItemSigilHolding) {
            for (ItemStack heldStack : ItemSigilHolding.getInternalInventory(storedStack)) {
                if (heldStack.m_41720_() instanceof ItemSigilRemedium && ItemSigilRemedium.isActive(heldStack)) {
                    sigilStack = heldStack;
                    sigil = (ItemSigilRemedium) heldStack.m_41720_();
                    break;
                }
            }
        }

        if (sigilStack == null) {
            activeSigils.remove(playerId);
            return;
        }

        // This check is independent of the stored stack. The entry survives only if some scanned
        // slot holds an active Remedium, directly or within a holding sigil. The inner break does
        // not leave the outer loop, hence the second check after it.
        boolean hasActiveSigil = false;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof ItemSigilRemedium && ItemSigilRemedium.isActive(stack)) {
                hasActiveSigil = true;
                break;
            }
            if (stack.m_41720_() instanceof ItemSigilHolding) {
                for (ItemStack heldStack : ItemSigilHolding.getInternalInventory(stack)) {
                    if (heldStack.m_41720_() instanceof ItemSigilRemedium && ItemSigilRemedium.isActive(heldStack)) {
                        hasActiveSigil = true;
                        break;
                    }
                }
                if (hasActiveSigil) break;
            }
        }

        if (!hasActiveSigil) {
            activeSigils.remove(playerId);
            return;
        }

        long currentTick = level.m_7654_().m_129921_();
        long lastCleanTick = activeSigil.linggango$getLastCleanTick();

        // With lastCleanTick at 100, ticks 101 to 119 do nothing, and tick 120 cleans and stores
        // 120.
        if (currentTick - lastCleanTick >= 20) {
            // The tick is stamped before any cost check, so a pass that finds nothing to remove
            // still restarts the 20-tick wait.
            activeSigil.linggango$setLastCleanTick(currentTick);

            // The list stays null until the first match, so when nothing is collected no list is
            // built and no payment is attempted.
            List<MobEffect> negativeEffects = null;
            for (MobEffectInstance effectInstance : player.m_21220_()) {
                MobEffect effect = effectInstance.m_19544_();
                if (!effect.m_19486_()) {
                    if (negativeEffects == null) {
                        negativeEffects = new ArrayList<>();
                    }
                    negativeEffects.add(effect);
                }
            }

            if (negativeEffects != null) {
                // Each collected effect costs 50, so three effects are charged as a single ticket
                // of 150.
                int lpCost = negativeEffects.size() * 50;

                Binding binding = sigil.getBinding(sigilStack);
                if (binding == null) {
                    activeSigils.remove(playerId);
                    return;
                }

                SoulNetwork network = NetworkHelper.getSoulNetwork(binding);
                SoulTicket ticket = new SoulTicket(Component.m_237115_("text.component.animus.ticket.remedium"), lpCost);

                BooleanResult<Integer> syphonResult = network.syphonAndDamage(player, ticket);

                // Collected effects are removed only when the syphon reports success. Otherwise
                // none of them are removed.
                if (syphonResult.isSuccess()) {
                    for (MobEffect effect : negativeEffects) {
                        player.m_21195_(effect);
                    }
                } else {
                    // On failure the resolved stack's Active tag is set to false and the entry is
                    // removed, so later ticks return at the null check. The player is also sent a
                    // red message.
                    sigilStack.m_41784_().m_128379_("Active", false);
                    activeSigils.remove(playerId);
                    player.m_5661_(Component.m_237115_("text.component.animus.remedium.no_lp").m_130940_(ChatFormatting.RED), true);
                }
            }
        }
    }

    /**
     * Targets the nested entry class by name and exposes its stack and lastCleanTick fields. The
     * getter and setter both address the same field.
     */
    @Mixin(targets = "com.teamdman.animus.items.sigils.ItemSigilRemedium$ActiveSigil", remap = false)
    public interface ActiveSigilAccessor {
        @Accessor(value = "stack", remap = false)
        ItemStack linggango$getStack();

        @Accessor(value = "lastCleanTick", remap = false)
        long linggango$getLastCleanTick();

        @Accessor(value = "lastCleanTick", remap = false)
        void linggango$setLastCleanTick(long lastCleanTick);
    }
}
