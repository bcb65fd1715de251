/*
 * Checks when TerraEntityDeadlockFixMixin's onMobFinalizeSpawn lets a finalize-spawn event
 * through. The handler is run on a thread named "Server thread", once with the mob's chunk loaded
 * and once with it unloaded, and then on a thread with a worker name. A cancelled callback means
 * the handler skipped the event.
 */
package com.wellevo.linggango.terraentityfix.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import example.Handlers;
import example.Host;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

class TerraEntityDeadlockFixMixinTest {
    private static boolean cancelled(MobSpawnEvent.FinalizeSpawn event) {
        // The callback is cancellable, so the handler can cancel it.
        CallbackInfo ci = new CallbackInfo("mobFinalizeSpawn", true);
        Handlers.call(TerraEntityDeadlockFixMixin.class, null, "onMobFinalizeSpawn", event, ci);
        return ci.isCancelled();
    }

    @Test
    void handlerIsSkippedForUnloadedPositionsAndOffTheServerThread() throws Exception {
        ServerLevel level = Host.get().server().m_129783_();
        EnderDragon mob = new EnderDragon(null, level);
        // Blocks 100, 64, 100 lie in chunk (100 >> 4, 100 >> 4) = (6, 6), the chunk that
        // setChunkLoaded toggles below.
        mob.m_6034_(100, 64, 100);
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level);
        boolean[] results = new boolean[3];
        // The thread's name is what separates these cases, so it must match exactly. The results
        // array is read only after join, which makes the thread's writes visible.
        Thread server = new Thread(() -> {
            results[0] = cancelled(event);
            level.setChunkLoaded(6, 6, false);
            results[1] = cancelled(event);
            // The chunk is loaded again so that the level's state is as it was for any later test.
            level.setChunkLoaded(6, 6, true);
        }, "Server thread");
        server.start();
        server.join();
        Thread worker = new Thread(() -> results[2] = cancelled(event), "Worker-Main-3");
        worker.start();
        worker.join();

        assertFalse(results[0], "loaded position on the server thread runs the handler");
        assertTrue(results[1], "unloaded position skips the handler");
        assertTrue(results[2], "a worker thread skips the handler");
    }
}
