/*
 * SplitTrait's onDeath is bracketed by a static flag that is set at HEAD and cleared at TAIL. The
 * redirected level-add call inside add reads that flag to choose each clone's tag. Because the
 * flag is static, overlapping onDeath calls would share it.
 */
package com.wellevo.linggango.linggango_fixes.mixin.armageddon;

import dev.xkmc.l2hostility.content.traits.highlevel.SplitTrait;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import org.jspecify.annotations.NonNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tags the entities spawned by l2hostility's SplitTrait: the first one spawned inside the
 * onDeath HEAD/TAIL window gets split_main, every other one gets split_done.
 */
@Mixin(SplitTrait.class)
class MixinSplitTrait {
    @Unique
    private static boolean linggango$nextIsMain = false;

    @Inject(method = "onDeath", at = @At("HEAD"), remap = false)
    private void flagMainSplit(int lv, LivingEntity entity, LivingDeathEvent event, CallbackInfo ci) {
        linggango$nextIsMain = true;
    }

    @Inject(method = "onDeath", at = @At("TAIL"), remap = false)
    private void clearMainSplit(int lv, LivingEntity entity, LivingDeathEvent event, CallbackInfo ci) {
        linggango$nextIsMain = false;
    }

    /**
     * Adds the spawned clone to the level, then tags it.
     */
    @Redirect(method = "add", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_7967_(Lnet/minecraft/world/entity/Entity;)Z"), remap = false)
    private boolean applyTagsAndSpawn(@NonNull Level instance, @NonNull Entity entity) {
        // The entity is added before it is tagged, and add's own result is returned unchanged, so
        // the caller still learns whether the spawn succeeded.
        boolean b = instance.m_7967_(entity);
        if (linggango$nextIsMain) {
            entity.m_20049_("l2hostility:split_main");
            // Clearing the flag here makes only the first add in a given onDeath call the main
            // one. For example, three adds yield split_main, split_done, split_done.
            linggango$nextIsMain = false;
        } else {
            entity.m_20049_("l2hostility:split_done");
        }
        return b;
    }
}
