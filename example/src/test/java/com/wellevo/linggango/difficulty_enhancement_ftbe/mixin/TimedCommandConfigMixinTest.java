/*
 * Builds a TimedCommandConfig with TimedCommandConfigMixin applied and calls its
 * difficulty_enhancement_ftbe$difficultyCooldown handler directly with a player and a cancellable
 * callback. The callback then carries the tier's cooldown for the command, or stays uncancelled
 * when the tier leaves that command to FTB Essentials. The test compares the normal tier with a
 * custom tier that has the slow_travel trait, and checks a creative player.
 */
package com.wellevo.linggango.difficulty_enhancement_ftbe.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld;

import dev.ftb.mods.ftbessentials.config.TimedCommandConfig;
import example.Handlers;
import example.Mixins;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

class TimedCommandConfigMixinTest {
    @AfterEach
    void reset() { DifficultyTestWorld.reset(); }

    /**
     * A new config and callback are made for every call, so no result carries over; the 5 is
     * FTBE's own value, and the returned callback is read for either its return value or its
     * cancel flag.
     */
    private static CallbackInfoReturnable<Integer> cooldown(String command, ServerPlayer player) {
        TimedCommandConfig config = Mixins.create(TimedCommandConfigMixin.class, TimedCommandConfig.class, command, 5);
        CallbackInfoReturnable<Integer> cir = new CallbackInfoReturnable<>("getCooldown", true);
        Handlers.call(config.getClass(), config, "difficulty_enhancement_ftbe$difficultyCooldown", player, cir);
        return cir;
    }

    @Test
    void difficultyCooldownsReplaceFtbeOnesAndSlowTravelLengthensThem() {
        DifficultyTestWorld.choose("normal", false);
        ServerPlayer player = DifficultyTestWorld.settledPlayer("Walker");
        // On normal the handler sets home and back to 15 and rtp to 90, while enderchest is left
        // uncancelled.
        assertEquals(15, cooldown("home", player).getReturnValue());
        assertEquals(15, cooldown("back", player).getReturnValue());
        assertEquals(90, cooldown("rtp", player).getReturnValue());
        assertFalse(cooldown("enderchest", player).isCancelled(), "FTBE's own cooldown stays");

        DifficultyTestWorld.set(DifficultyTestWorld.COMMON, "custom_difficulties.custom_0", "id", "\"slow\"");
        DifficultyTestWorld.set(DifficultyTestWorld.COMMON, "custom_difficulties.custom_0", "traits", "[\"difficulty_enhancement_ftbe:slow_travel\"]");
        // Under the slow_travel tier the figures become 30 for tpaccept, 60 for back and 150 for
        // rtp.
        DifficultyTestWorld.choose("slow", false);
        assertEquals(30, cooldown("tpaccept", player).getReturnValue());
        assertEquals(60, cooldown("back", player).getReturnValue());
        assertEquals(150, cooldown("rtp", player).getReturnValue());
        // A creative player leaves even rtp uncancelled.
        player.m_143403_(GameType.CREATIVE);
        assertFalse(cooldown("rtp", player).isCancelled());
    }
}
