/*
 * Drives the capability_fix_revived server commands through the test Host and checks what they
 * change. The first test turns recording on and makes capability lookups on a Mob from
 * EntityMixinTest. It then asks for a report and waits for the messages that arrive after the
 * command has returned, before reading the report file. generate_report is expected to also stop
 * recording. The second test checks that a permission-level-0 player can't reach the command at
 * all.
 */
package com.wellevo.linggango.capability_fix_revived.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.wellevo.linggango.capability_fix_revived.init.capability_fix_revived;
import com.wellevo.linggango.capability_fix_revived.mixin.EntityMixinTest.Attached;
import com.wellevo.linggango.capability_fix_revived.mixin.EntityMixinTest.HeldCapability;
import com.wellevo.linggango.capability_fix_revived.mixin.EntityMixinTest.Mob;

import example.Host;

class ServerCommandsTest {
    @Test
    void recordingCountsUncachedLookupsAndTheReportListsThemByCount() throws Exception {
        Host host = Host.get();
        Path report = Path.of("config", "capability_fix_revived", "reports", "capability_report.txt");
        // Removing an old report means the later read can only see the file written by this run.
        Files.deleteIfExists(report);
        Mob mob = new Mob(new Attached());
        HeldCapability<Object> rare = new HeldCapability<>("test/Rare");
        HeldCapability<Object> common = new HeldCapability<>("test/Common");

        assertEquals(List.of("[\uD83D\uDD27] Capability Fix | recording has started"), host.run("capability_fix_revived toggle_recording"));
        for (int i = 0; i < 2; i++) mob.getCapability(rare, null);
        for (int i = 0; i < 4; i++) mob.getCapability(common, null);
        // Four lookups of test/Common and two of test/Rare are expected to show as tracked counts
        // of 3 and 1, with the higher count listed first.
        assertEquals(List.of("[\uD83D\uDD27] Capability Fix | Generating report..."), host.run("capability_fix_revived generate_report"));
        int before = host.player().messages().size();
        // The report is finished after the command replies. This polls every 50 ms, for at most
        // about five seconds, until the player has two new messages: the report path and the
        // notice that recording stopped.
        for (int i = 0; i < 100 && host.player().messages().size() < before + 2; i++) Thread.sleep(50);

        List<String> lines = Files.readAllLines(report);
        List<String> counted = lines.stream().filter(l -> l.startsWith("test/")).toList();
        assertEquals(List.of("test/Common (Calls tracked: 3)", "test/Rare (Calls tracked: 1)"), counted);
        assertTrue(host.player().messages().get(before).getString().endsWith("config/capability_fix_revived/reports/capability_report.txt"));
        assertEquals("[\uD83D\uDD27] Capability Fix | recording has stopped", host.player().messages().get(before + 1).getString());

        // reload_config must leave the shared cache empty, which the next line checks.
        assertEquals(List.of("[\uD83D\uDD27] Capability Fix | Cleared the cache and config."), host.run("capability_fix_revived reload_config"));
        assertTrue(capability_fix_revived.CACHE.isEmpty());
    }

    @Test
    void aPlayerWhoIsNoOperatorCannotToggleRecording() {
        Host host = Host.get();
        // A level-0 player lacks the needed permission, so the dispatcher answers as if the
        // command did not exist and recording stays off.
        List<String> reply = host.runAs(host.addPlayer("Visitor", 0), "capability_fix_revived toggle_recording");
        assertTrue(reply.get(0).startsWith("Unknown command"), reply.toString());
        assertFalse(capability_fix_revived.isRecording);
    }
}
