/*
 * Cancels the two 4-argument death procedures at their start when ArmageddonHelper.shouldCancel
 * accepts the entity on top of its stack. These handlers receive no entity, so the dying entity
 * comes from the stack that MixinLivingEntity fills during die. The check therefore relies on
 * these procedures running inside that call.
 */
package com.wellevo.linggango.linggango_fixes.mixin.armageddon;

import com.wellevo.linggango.linggango_fixes.fixes.ArmageddonHelper;

import net.mcreator.armageddonmod.procedures.AngryEndermanEntityDiesProcedure;
import net.mcreator.armageddonmod.procedures.LittleSwordGoblinEntityDiesProcedure;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The 4-arg (x/y/z) on-death handlers.
 */
@Mixin({
        AngryEndermanEntityDiesProcedure.class,
        LittleSwordGoblinEntityDiesProcedure.class,
})
class Procedure4ArgMixin {
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void cancelIfSplit(LevelAccessor world, double x, double y, double z, CallbackInfo ci) {
        LivingEntity dying = ArmageddonHelper.peek();
        if (ArmageddonHelper.shouldCancel(dying)) {
            ci.cancel();
        }
    }
}
