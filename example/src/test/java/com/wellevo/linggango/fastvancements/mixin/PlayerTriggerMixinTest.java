/*
 * Calls the location/tick throttle handler directly on two mixin-built PlayerTrigger instances and
 * records which calls it leaves uncancelled. The countdown is kept separately for each trigger and
 * each player. Posting a logged-out event on the NeoForge bus clears that player's countdown, so
 * the next call runs at once.
 */
package com.wellevo.linggango.fastvancements.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import example.Handlers;
import example.Host;
import example.Mixins;
import net.minecraft.advancements.critereon.PlayerTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

class PlayerTriggerMixinTest {
    /**
     * True when the handler did not cancel.
     */
    private static boolean runs(PlayerTrigger trigger, ServerPlayer player) {
        CallbackInfo ci = new CallbackInfo("trigger", true);
        Handlers.call(trigger.getClass(), trigger, "fastvancements$throttleTrigger", player, ci);
        return !ci.isCancelled();
    }

    @Test
    void eachTriggerRunsOneCallInSkipPlusOnePerPlayerUntilThePlayerLogsOut() {
        Host host = Host.get();
        ServerPlayer walker = host.addPlayer("Walker", 0);
        ServerPlayer runner = host.addPlayer("Runner", 0);
        PlayerTrigger location = Mixins.create(PlayerTriggerMixin.class, PlayerTrigger.class);
        PlayerTrigger tick = Mixins.create(PlayerTriggerMixin.class, PlayerTrigger.class);

        List<Integer> ran = new ArrayList<>();
        // With the default skip of 10, calls 1 and 12 run and the ten calls after each run are
        // cancelled.
        for (int call = 1; call <= 20; call++) {
            if (runs(location, walker)) ran.add(call);
        }
        assertEquals(List.of(1, 12), ran, "skip 10: one call in 11");
        assertTrue(runs(location, runner), "another player counts on his own");
        assertTrue(runs(tick, walker), "another trigger counts on its own");
        // Call 21 still falls within the skip that started after call 12.
        assertFalse(runs(location, walker));

        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(walker));
        assertTrue(runs(location, walker), "logging out dropped the countdown");
    }
}
