/*
 * Cancels the body of another mod's static spawn-finalize handler, not the spawn event itself,
 * when a level check on the entity's position fails or the call runs off the server thread.
 */
package com.wellevo.linggango.terraentityfix.mixin;

import net.minecraftforge.event.entity.living.MobSpawnEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pseudo lets the mixin load even when the target class is absent.
 */
@Pseudo
@Mixin(targets = "org.confluence.terraentity.event.GameEntityEvent", remap = false)
public abstract class TerraEntityDeadlockFixMixin {

    @Inject(method = "mobFinalizeSpawn", at = @At("HEAD"), cancellable = true)
    private static void onMobFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event, CallbackInfo ci) {
        // 1. 实体所在位置未加载时取消处理
        if (event.getLevel() != null && !event.getLevel().m_46805_(event.getEntity().m_20183_())) {
            ci.cancel();
            return;
        }
        
        // 2. 强制将所有的自定义实体生成限制在主线程
        if (Thread.currentThread().getName() != null && !Thread.currentThread().getName().contains("Server thread")) {
            // Matching is by thread-name substring, so a null-named thread is not cancelled.
            ci.cancel();
        }
    }
}
