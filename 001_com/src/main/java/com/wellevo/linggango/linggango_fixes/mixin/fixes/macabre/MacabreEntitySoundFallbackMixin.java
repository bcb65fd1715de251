/*
 * Applies to six Macabre entity classes and stops their sound lookups from returning null. Inside
 * their ambient, hurt, death and step sound methods, every call to IForgeRegistry.getValue is
 * redirected. The redirect performs the same lookup and substitutes a fixed vanilla SoundEvents
 * constant when the key has no registered sound.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.macabre;

import com.curseforge.macabre.entity.BaloonEyeEntity;
import com.curseforge.macabre.entity.BaloonEyeNightEntity;
import com.curseforge.macabre.entity.EyebaloonEntity;
import com.curseforge.macabre.entity.EyebushEntity;
import com.curseforge.macabre.entity.WitnessEntity;
import com.curseforge.macabre.entity.WitnessNightEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.registries.IForgeRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin({
        BaloonEyeEntity.class,
        BaloonEyeNightEntity.class,
        EyebaloonEntity.class,
        EyebushEntity.class,
        WitnessEntity.class,
        WitnessNightEntity.class
})
abstract class MacabreEntitySoundFallbackMixin {

    // require = 0 means a class that lacks one of these methods, or makes no matching call, is
    // left unchanged instead of failing the mixin.
    @Redirect(
            method = {
                    "getAmbientSound()Lnet/minecraft/sounds/SoundEvent;",
                    "getHurtSound(Lnet/minecraft/world/damagesource/DamageSource;)Lnet/minecraft/sounds/SoundEvent;",
                    "getDeathSound()Lnet/minecraft/sounds/SoundEvent;",
                    "playStepSound(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)V"
            },
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraftforge/registries/IForgeRegistry;getValue(Lnet/minecraft/resources/ResourceLocation;)Ljava/lang/Object;",
                    remap = false
            ),
            require = 0
    )
    private Object linggango_fixes$fallbackMissingSound(IForgeRegistry<SoundEvent> registry, ResourceLocation key) {
        SoundEvent sound = registry.getValue(key);
        // Non-null results pass through unchanged, so only a missing entry is replaced.
        return sound != null ? sound : SoundEvents.f_11988_;
    }
}
