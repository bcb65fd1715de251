/*
 * Hooks the start of method_27013 on class_32.class_5143 so the repair code is told which file
 * will be read before the read runs.
 */
package com.wellevo.linggango.world_corruption_fixer.mixin;

import com.wellevo.linggango.world_corruption_fixer.LevelDataRepair;
import com.mojang.serialization.Dynamic;

import net.minecraft.class_32;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_32.class_5143.class)
public class LevelStorageAccessMixin {

    /**
     * Shadowed so the hook can call this field's getters.
     */
    @Shadow
    @Final
    class_32.class_7411 field_23768;

    // Tells the repair code which level data file is about to be read.
    @Inject(
        method = "method_27013(Z)Lcom/mojang/serialization/Dynamic;",
        at = @At("HEAD")
    )
    private void worldfixer$beginRead(boolean fallback, CallbackInfoReturnable<Dynamic<?>> info) {
        LevelDataRepair.noteBackupFile(fallback);
        // A true fallback picks the path from method_43426, otherwise method_43425; comp_732 is
        // passed alongside.
        LevelDataRepair.beginRead(fallback ? field_23768.method_43426() : field_23768.method_43425(), field_23768.comp_732());
    }
}
