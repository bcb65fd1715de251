/*
 * Checks how FTB Essentials commands behave under a custom tier whose traits name the nomad and
 * no_tpa modifiers. /home and /tpa are refused with fixed messages, while /enderchest and /back
 * run with no output. A cooldown left on the player's back teleporter makes /back refuse with a
 * wait message, and a creative player passes both refusals.
 */
package com.wellevo.linggango.difficulty_enhancement_ftbe.integration.ftbe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld;

import dev.ftb.mods.ftbessentials.util.FTBEPlayerData;
import example.Host;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

class FTBECooldownManagerTest {
    @AfterEach
    void reset() { DifficultyTestWorld.reset(); }

    /** Picks a custom difficulty whose traits name the given modifiers. */
    static void chooseWithModifiers(String modifiers) {
        // The id is written before the traits and before choose, so the choice can find "wanderer"
        // by that id.
        DifficultyTestWorld.set(DifficultyTestWorld.COMMON, "custom_difficulties.custom_0", "id", "\"wanderer\"");
        DifficultyTestWorld.set(DifficultyTestWorld.COMMON, "custom_difficulties.custom_0", "traits", modifiers);
        DifficultyTestWorld.choose("wanderer", false);
    }

    @Test
    void ftbeCommandsAreRefusedByRulesModifiersAndCooldownsButNotForCreativePlayers() {
        chooseWithModifiers("[\"- On foot\", \"difficulty_enhancement:nomad\", \"difficulty_enhancement_ftbe:no_tpa\"]");
        ServerPlayer player = DifficultyTestWorld.settledPlayer("Traveller");
        Host host = Host.get();
        assertEquals(List.of("Difficulty Restriction: Nomads can't use /home."), host.runAs(player, "home"));
        assertEquals(List.of("Difficulty Restriction: The /tpa command is disabled by the No TPA modifier."), host.runAs(player, "tpa"));
        // FTB Essentials' own commands run, silent as its stand-ins are.
        assertEquals(List.of(), host.runAs(player, "enderchest"));
        assertEquals(List.of(), host.runAs(player, "back"));

        // A cooldown of 1500 left on the back teleporter is reported as a 2s wait.
        FTBEPlayerData.getOrCreate(player).orElseThrow().backTeleporter.setCooldownLeft(1500);
        assertEquals(List.of("Difficulty Restriction: You must wait 2s before using /back again."), host.runAs(player, "back"));

        // Refusals apply only outside creative; in creative, /home and /back run silently.
        player.m_143403_(GameType.CREATIVE);
        assertEquals(List.of(), host.runAs(player, "home"));
        assertEquals(List.of(), host.runAs(player, "back"));
    }
}
