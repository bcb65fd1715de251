/*
 * Tests the head hook of a quest interaction handler. For a null player or a fake player, it
 * cancels with a pass result so the original handler never runs; real players go through. The hook
 * is called on an empty anonymous subclass of the mixin.
 */
package com.wellevo.linggango.quest_additions_fix.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dev.architectury.event.EventResult;
import example.Handlers;
import example.Host;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

class TasksRegistryMixinTest {
    /**
     * A ServerPlayer subclass with the profile name "[Router]", which the hook is expected to
     * skip.
     */
    static class ModularFakePlayer extends ServerPlayer {
        ModularFakePlayer(MinecraftServer server, ServerLevel level) { super(server, level, "[Router]"); }
    }

    private static boolean skipped(Player player) {
        CallbackInfoReturnable<Object> cir = new CallbackInfoReturnable<>("interactEntity", true);
        Handlers.call(TasksRegistryMixin.class, new TasksRegistryMixin() { }, "onInteractEntity", player, null, InteractionHand.MAIN_HAND, cir);
        // A skip must return the same EventResult.pass() instance.
        if (cir.isCancelled()) assertSame(EventResult.pass(), cir.getReturnValue());
        return cir.isCancelled();
    }

    @Test
    void nullAndFakePlayersSkipTheHandlerAndRealPlayersDoNot() {
        Host host = Host.get();
        assertTrue(skipped(null));
        assertTrue(skipped(new ModularFakePlayer(host.server(), host.server().m_129783_())));
        assertFalse(skipped(host.player()));
    }
}
