/*
 * Replaces each Codec.parse call inside class_32.method_54523 with LevelDataRepair.parseOrRepair,
 * then calls LevelDataRepair.finishRead when that method returns, so any parse handling comes
 * before the finishing step.
 */
package com.wellevo.linggango.world_corruption_fixer.mixin;

import com.wellevo.linggango.world_corruption_fixer.LevelDataRepair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;

import net.minecraft.class_32;
import net.minecraft.class_7726;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_32.class)
public class LevelStorageSourceMixin {
    /**
     * The handler is static because the target method is, and it takes the codec that parse was
     * called on, followed by parse's own argument.
     */
    @Redirect(method = "method_54523", at = @At(value = "INVOKE",
            target = "Lcom/mojang/serialization/Codec;parse(Lcom/mojang/serialization/Dynamic;)Lcom/mojang/serialization/DataResult;"))
    private static DataResult<class_7726> worldfixer$parseWorldGenSettings(
            Codec<class_7726> codec, Dynamic<?> input) {
        return LevelDataRepair.parseOrRepair(codec, input);
    }

    /**
     * This is not reached if method_54523 throws, because a RETURN injection runs only when the
     * method returns normally.
     */
    @Inject(method = "method_54523", at = @At("RETURN"))
    private static void worldfixer$finishRead(CallbackInfoReturnable<?> cir) {
        LevelDataRepair.finishRead();
    }
}
