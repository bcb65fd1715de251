package com.wellevo.linggango.linggango_tweaks.mixin.cataclysm;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * <p>Runs {@code Meat_Shredder.onUseTick} only every fifth tick and multiplies the damage
 * by five to keep the damage per second unchanged. The first boolean local is reset before
 * the second box inflation so each target is checked on its own.
 */
@Pseudo
@Mixin(targets = "com.github.L_Ender.cataclysm.items.Meat_Shredder", remap = false)
abstract class MeatShredderTickTweak {
    /**
     * Both method names are listed so whichever exists at runtime matches. Only ticks whose count
     * is a multiple of five run: 100, 95, 90 and so on.
     */
    @Inject(method = {"m_5929_", "onUseTick"}, at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void linggango$everyFifthTick(Level level, LivingEntity living, ItemStack stack, int count, CallbackInfo ci) {
        if (count % 5 != 0) ci.cancel();
    }

    /**
     * Index 1 is the float damage argument; for example, 2.0 per tick becomes 10.0 on every fifth
     * tick.
     */
    @ModifyArg(method = {"m_5929_", "onUseTick"}, require = 0, remap = false, index = 1,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"))
    private float linggango$sameDamagePerSecond(float amount) {
        return amount * 5.0F;
    }

    /**
     * Runs just before the second box inflation call. It always returns false, whatever the first
     * boolean local held, so a hit found earlier cannot carry over to the next target.
     */
    @ModifyVariable(method = {"m_5929_", "onUseTick"}, ordinal = 0, require = 0, remap = false,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/AABB;m_82377_(DDD)Lnet/minecraft/world/phys/AABB;", ordinal = 1))
    private boolean linggango$checkEachTarget(boolean hit) {
        return false;
    }
}
