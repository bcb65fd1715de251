/*
 * Runs the quest scan command through the test host three times and checks both its chat lines and
 * the log file it writes. With no quest file loaded, the scan stops after its opening line. With a
 * folder whose only reference names a namespace that is not loaded, it finishes with no log. After
 * an item is registered and a tag is bound, it finds the two references in a nested chapter file
 * that still do not resolve, and logs each one with its relative path and line number.
 * ServerQuestFile.INSTANCE is static state shared with other tests, so it is cleared in finally.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import example.Host;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

class MisaQuestCommandTest {
    /**
     * The command is typed without a leading slash, and every run in this test uses the same text.
     */
    private static final String SCAN = "misanthropys_quest_additions scan_broken_quests";

    @Test
    void scanLogsUnknownTagsAndIdsOfLoadedModsAndReportsNoneForACleanFolder() throws Exception {
        Host host = Host.get();
        Path folder = Files.createTempDirectory("quests");
        Path log = Path.of("logs", "misaquest_broken.log");
        // The log is removed first, so the later existence check reflects only this run.
        Files.deleteIfExists(log);
        try {
            ServerQuestFile.INSTANCE = null;
            assertEquals(List.of("Scanning quest registry references.", "Quest file not loaded."), host.run(SCAN));

            ServerQuestFile.INSTANCE = new ServerQuestFile(host.server(), folder);
            // "othermod" is not a loaded namespace, so its unknown id is skipped rather than
            // counted, and the scan ends with "Done.".
            Files.writeString(folder.resolve("chapter.snbt"), "{\n  item: \"othermod:anything\"\n  title: \"Start\"\n}\n");
            assertEquals(List.of("Scanning quest registry references.", "Done."), host.run(SCAN));
            assertFalse(Files.exists(log));
            // A player added at permission level 0 never gets the "Done." line, so the scan is
            // gated by permission level.
            assertFalse(host.runAs(host.addPlayer("Guest", 0), SCAN).contains("Done."));

            // Registering badge and binding the forge:ingots tag makes those two references
            // resolve, leaving only the missing ones.
            ForgeRegistries.ITEMS.register(new ResourceLocation("wellevo_ftb_quest_additions", "badge"), new Item());
            ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).bindTag(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "ingots")));
            Files.createDirectories(folder.resolve("chapters"));
            Files.writeString(folder.resolve("chapters/broken.snbt"), String.join("\n",
                    "{",
                    "  item: \"wellevo_ftb_quest_additions:badge\"",
                    "  item: \"wellevo_ftb_quest_additions:gone\"",
                    "  icon: \"wellevo_ftb_quest_additions:gone\"",
                    "  filter: \"#forge:ingots\"",
                    "  filter: \"#forge:nuggets\"",
                    "  // item: \"wellevo_ftb_quest_additions:gone\"",
                    "}"));
            assertEquals(List.of("Scanning quest registry references.", "Found 2 broken references! Writing to log...",
                    "Report written to logs/misaquest_broken.log"), host.run(SCAN));
            // The expected path is built with Path.of, so its separator matches the platform, and
            // it is relative to the quest folder.
            String broken = Path.of("chapters", "broken.snbt").toString();
            assertEquals(List.of(broken + " (Line 3): Broken Registry Reference wellevo_ftb_quest_additions:gone",
                    broken + " (Line 6): Broken Tag #forge:nuggets"), Files.readAllLines(log));
        } finally {
            ServerQuestFile.INSTANCE = null;
        }
    }
}
