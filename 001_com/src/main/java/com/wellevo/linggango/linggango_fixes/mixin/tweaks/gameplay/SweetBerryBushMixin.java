package com.wellevo.linggango.linggango_fixes.mixin.tweaks.gameplay;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sweet berry bushes don't affect living entities that sneak or wear leg or chest armor.
 */
@Mixin(SweetBerryBushBlock.class)
class SweetBerryBushMixin {

    /**
     * Non-living entities never reach the cancel, so they keep the normal bush effect.
     */
    @Inject(method = "entityInside", at = @At("HEAD"), cancellable = true)
    private void preventBushDamage(BlockState state, Level level, BlockPos pos, Entity entity, CallbackInfo ci) {
        // Check if entity is a living entity
        if (entity instanceof LivingEntity livingEntity) {
            // Must be sneaking or have chest or leg armor
            if (!(livingEntity.m_6047_() || // is sneaking
                    !livingEntity.m_6844_(EquipmentSlot.LEGS).m_41619_() ||    // has leg armor
                    !livingEntity.m_6844_(EquipmentSlot.CHEST).m_41619_())) {  // has chest armor
                // With none of the conditions met, the vanilla method runs unchanged.
                return;
            }
            // Cancelling at HEAD skips the whole method, not just the damage.
            ci.cancel(); // Cancel the bush effect if entity meets any condition
        }
    }
}
