/*
 * Runs at the tail of flushAbility, so its result overwrites whatever the original method left in
 * invulnerableTime. It reads no earlier value of that field.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.terracurio;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraftforge.items.IItemHandlerModifiable;

import org.confluence.mod.capability.ability.PlayerAbility;
import org.confluence.mod.item.curio.combat.IInvulnerableTime;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * After {@link PlayerAbility#flushAbility}, sets invulnerableTime to the
 * longest time among all equipped {@link IInvulnerableTime} curios, and never
 * below 20 ticks.
 */
@Mixin(value = PlayerAbility.class, remap = false)
public abstract class TerraCurioInvulnerableTimeMixin {

    /**
     * Shadowed private field of PlayerAbility; the assignment below writes straight into it.
     */
    @Shadow
    private int invulnerableTime;

    @Inject(method = "flushAbility", at = @At("TAIL"))
    private void lf$recomputeInvulnerableTime(LivingEntity entity, CallbackInfo ci) {
        // Twenty is a floor that curios can only raise. Equipped times of 10 and 40 give 40; a
        // single 10 gives 20.
        int computed = 20;
        // An entity with no curios inventory keeps the floor of 20.
        ICuriosItemHandler handler = CuriosApi.getCuriosInventory(entity).orElse(null);
        if (handler != null) {
            IItemHandlerModifiable equipped = handler.getEquippedCurios();
            for (int i = 0; i < equipped.getSlots(); i++) {
                Item item = equipped.getStackInSlot(i).m_41720_();
                // Items that are not IInvulnerableTime, including empty slots, leave the maximum
                // unchanged.
                if (item instanceof IInvulnerableTime invuln) {
                    computed = Math.max(computed, invuln.getTime());
                }
            }
        }
        this.invulnerableTime = computed;
    }
}
