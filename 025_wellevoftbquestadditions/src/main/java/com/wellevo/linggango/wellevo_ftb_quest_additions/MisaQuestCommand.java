/*
 * Adds a command that scans every .snbt file under the loaded server quest folder for quoted
 * namespaced ids and reports the ones that resolve to nothing. onRegisterCommands builds the
 * command tree, and its executor calls scanBroken. scanBroken reads each file line by line, runs
 * the tag regex and then the id regex on each line, and appends formatted messages to one shared
 * error list. Tags are checked against the item and block tag sets. Plain ids are checked against
 * seven Forge registries, but only for installed namespaces and on lines that look like item,
 * block, fluid or id entries. Any findings are written to logs/misaquest_broken.log.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions;

import com.mojang.brigadier.CommandDispatcher;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public class MisaQuestCommand {

    // Matches "modid:path"
    private static final Pattern REGISTRY_PATTERN = Pattern.compile("\"([a-zA-Z0-9_.-]+:[a-zA-Z0-9_.-]+)\"");

    // Matches "#modid:path"
    private static final Pattern TAG_PATTERN = Pattern.compile("\"#([a-zA-Z0-9_.-]+:[a-zA-Z0-9_.-]+)\"");

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Registers misanthropys_quest_additions scan_broken_quests; the requires predicate passes
        // 2 to the source check before the executor may run.
        dispatcher.register(Commands.m_82127_("misanthropys_quest_additions")
                .then(Commands.m_82127_("scan_broken_quests")
                        .requires(source -> source.m_6761_(2))
                        .executes(ctx -> scanBroken(ctx.getSource()))));
    }

    private static int scanBroken(CommandSourceStack source) {
        source.m_243053_(Component.m_237113_("Scanning quest registry references."));

        // Without a loaded ServerQuestFile there is no folder to walk, so the command returns 0
        // after one error message.
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) {
            source.m_81352_(Component.m_237113_("Quest file not loaded."));
            return 0;
        }

        Path questFolder = file.getFolder();
        if (questFolder == null || !Files.exists(questFolder)) {
            source.m_81352_(Component.m_237113_("Quest folder doesn't exist."));
            return 0;
        }

        List<String> errors = new ArrayList<>();

        // Files.walk holds open directory handles until closed, hence try-with-resources; it
        // recurses, so files in nested folders are scanned too.
        try (Stream<Path> stream = Files.walk(questFolder)) {
            stream.filter(Files::isRegularFile)
                    .filter(p -> p.toString().endsWith(".snbt"))
                    .forEach(path -> {
                        // Read failures are caught per file and recorded in the error list, so one
                        // unreadable file does not stop the rest of the walk.
                        try {
                            List<String> lines = Files.readAllLines(path);
                            // Messages use paths relative to the quest folder, e.g.
                            // chapters/mining.snbt rather than an absolute path.
                            String fileName = questFolder.relativize(path).toString();

                            for (int i = 0; i < lines.size(); i++) {
                                String line = lines.get(i);

                                // Skip comments
                                if (line.trim().startsWith("//")) continue;

                                // --- 1. TAG CHECK ---
                                Matcher tagMatcher = TAG_PATTERN.matcher(line);
                                while (tagMatcher.find()) {
                                    String tagStr = tagMatcher.group(1);
                                    ResourceLocation tagLoc = ResourceLocation.m_135820_(tagStr);

                                    // A null location is skipped without recording an error.
                                    if (tagLoc != null) {
                                        boolean isItem = Objects.requireNonNull(ForgeRegistries.ITEMS.tags()).isKnownTagName(TagKey.m_203882_(Registries.f_256913_, tagLoc));
                                        boolean isBlock = Objects.requireNonNull(ForgeRegistries.BLOCKS.tags()).isKnownTagName(TagKey.m_203882_(Registries.f_256747_, tagLoc));

                                        // A tag counts as broken only if neither the item nor the
                                        // block tag manager knows the name; a tag used only by
                                        // items still passes.
                                        if (!isItem && !isBlock) {
                                            errors.add(String.format("%s (Line %d): Broken Tag #%s", fileName, i + 1, tagStr));
                                        }
                                    }
                                }

                                // --- 2. REGISTRY ID CHECK ---
                                Matcher regMatcher = REGISTRY_PATTERN.matcher(line);
                                while (regMatcher.find()) {
                                    String idStr = regMatcher.group(1);

                                    // --- IGNORE VANILLA FTB TOKENS ---
                                    if (idStr.equals("ftbquests:item") || idStr.equals("ftbquests:fluid") || idStr.equals("ftbquests:advancement"))
                                        continue;

                                    ResourceLocation loc = ResourceLocation.m_135820_(idStr);
                                    if (loc != null) {
                                        // Filter: Only check resources belonging to INSTALLED mods
                                        String namespace = loc.m_135827_();
                                        // Ids whose namespace has no loaded mod are skipped, so
                                        // references to absent optional mods are not reported.
                                        if (!ModList.get().isLoaded(namespace)) continue;

                                        // Check object existence
                                        boolean exists =
                                                ForgeRegistries.ITEMS.containsKey(loc) ||
                                                        ForgeRegistries.BLOCKS.containsKey(loc) ||
                                                        ForgeRegistries.FLUIDS.containsKey(loc) ||
                                                        ForgeRegistries.ENTITY_TYPES.containsKey(loc) ||
                                                        ForgeRegistries.MOB_EFFECTS.containsKey(loc) ||
                                                        ForgeRegistries.ENCHANTMENTS.containsKey(loc) ||
                                                        ForgeRegistries.POTIONS.containsKey(loc);

                                        if (!exists) {
                                            String trimmed = line.trim();
                                            if (trimmed.startsWith("item:") || trimmed.startsWith("block:") || trimmed.startsWith("fluid:") ||
                                                    trimmed.contains("\"item\"") || trimmed.contains("\"id\"")) {
                                                errors.add(String.format("%s (Line %d): Broken Registry Reference %s", fileName, i + 1, idStr));
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // Only the bare file name is used here, unlike the relative path in
                            // scan messages.
                            errors.add("Failed to read " + path.getFileName() + ": " + e.getMessage());
                        }
                    });
        } catch (IOException e) {
            source.m_81352_(Component.m_237113_("Failed to scan quest files: " + e.getMessage()));
            return 0;
        }

        // With no errors the log file is not touched, so a report from an earlier run stays in
        // place.
        if (errors.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("Done."), true);
        } else {
            source.m_243053_(Component.m_237113_(String.format("Found %d broken references! Writing to log...", errors.size())));
            try {
                Path logPath = Path.of("logs", "misaquest_broken.log");
                // The path is relative to the process working directory; createDirectories makes
                // logs if missing and does nothing if it already exists.
                Files.createDirectories(logPath.getParent());
                // Files.write with no options creates or truncates the file, so each run replaces
                // the previous report with one line per error.
                Files.write(logPath, errors);
                source.m_288197_(() -> Component.m_237113_("Report written to logs/misaquest_broken.log"), true);
            } catch (IOException e) {
                source.m_81352_(Component.m_237113_("Failed to write log file: " + e.getMessage()));
            }
        }
        // 1 is returned even if writing the log failed; 0 comes only from the early exits above.
        return 1;
    }
}
