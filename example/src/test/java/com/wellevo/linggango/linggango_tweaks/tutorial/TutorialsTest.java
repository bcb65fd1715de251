/*
 * Tests tutorial topics from server to client. The lt_tutorial command and Tutorials.trigger send
 * a topic to the client, which opens a TutorialScreen after forty quiet client ticks. Triggers are
 * recorded per player under PlayerPersisted/lt_tutorials, so a triggered topic opens only once.
 * The client screen is reset before and after each test.
 */
package com.wellevo.linggango.linggango_tweaks.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.wellevo.linggango.linggango_tweaks.client.tutorial.TutorialScreen;

import example.Host;
import net.minecraft.server.level.ServerPlayer;

class TutorialsTest {
    private final Host host = Host.get();

    /** Forty calm client ticks, after which a queued topic opens; returns the open screen's title. */
    static String calmTicks(Host host) {
        for (int i = 0; i < 40; i++) host.clientTick();
        // Null means no screen opened during the ticks.
        return host.screen() == null ? null : host.screen().m_96636_().getString();
    }

    @BeforeEach
    @AfterEach
    void close() {
        host.client().m_91152_(null);
    }

    @Test
    void commandSendsTheCardToTheCallerAndTriggerShowsATopicOncePerPlayer() {
        assertTrue(host.modIds().contains("linggango_tweaks"));
        // The stage_mid card opens with the title "The world grows harder".
        assertEquals("The world grows harder", calmTicksAfter("lt_tutorial stage_mid"));
        assertTrue(host.screen() instanceof TutorialScreen);
        host.client().m_91152_(null);
        // Ids without pages are dropped by the client; non-operators cannot run the command.
        assertNull(calmTicksAfter("lt_tutorial unknown_topic"));
        ServerPlayer guest = host.addPlayer("Visitor", 0);
        assertTrue(host.runAs(guest, "lt_tutorial stage_mid").get(0).startsWith("Unknown command"));

        ServerPlayer player = host.player();
        // An empty PlayerPersisted tag wipes any topics recorded earlier, so stage_hard counts as
        // unseen.
        player.getPersistentData().m_128365_("PlayerPersisted", new net.minecraft.nbt.CompoundTag());
        Tutorials.trigger(player, "stage_hard");
        assertEquals("The world grows harder still", calmTicks(host));
        host.client().m_91152_(null);
        // The second trigger finds stage_hard already recorded, so nothing opens, and the flag
        // stays true in persisted data.
        Tutorials.trigger(player, "stage_hard");
        assertNull(calmTicks(host));
        assertTrue(player.getPersistentData().m_128469_("PlayerPersisted").m_128469_("lt_tutorials").m_128471_("stage_hard"));
    }

    private String calmTicksAfter(String command) {
        // For the operator host player, the command succeeds with no output lines.
        assertEquals(java.util.List.of(), host.run(command));
        return calmTicks(host);
    }
}
