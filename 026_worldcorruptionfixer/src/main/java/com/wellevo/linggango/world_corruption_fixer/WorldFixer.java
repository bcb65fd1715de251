/*
 * Builds the repair summary from three sources: the last level-data report, the material
 * substitutions and the biome alias counts. These become coloured chat lines, which operators
 * receive through the worldfixer and fixdimensions commands or on joining via greet. Both paths
 * share reportLines, so each message reflects what those sources hold at the moment of the call.
 * Greet stays silent for non-operators, and also when the report is clean and no substitutions
 * were applied.
 */
package com.wellevo.linggango.world_corruption_fixer;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

import org.slf4j.Logger;

public final class WorldFixer {
    public static final String MOD_ID = "worldfixer";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Gamemaster level gates both commands, matching the permission that greet checks on a joining
     * player.
     */
    private static final Predicate<CommandSourceStack> OPERATOR = Commands.hasPermission(Commands.LEVEL_GAMEMASTERS);

    private WorldFixer() {
    }

    /**
     * Registers two literal commands that share one executor. Each prints every report line to the
     * caller and returns 1 as its success count.
     */
    static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        Command<CommandSourceStack> printReport = context -> {
            for (Component line : reportLines()) {
                // Passing false keeps these lines from being relayed to other operators as admin
                // feedback.
                context.getSource().sendSuccess(() -> line, false);
            }
            return 1;
        };

        dispatcher.register(
                Commands.literal("worldfixer").requires(OPERATOR).executes(printReport));
        dispatcher.register(
                Commands.literal("fixdimensions").requires(OPERATOR).executes(printReport));
    }

    static void greet(ServerPlayer player) {
        LevelDataRepair.Report report = LevelDataRepair.lastReport();
        // Biome aliases are not part of this check. A world where only biomes were remapped gets
        // no greeting, though the commands still list those biomes.
        boolean nothingToSay = report.isClean()
                && MaterialSubstitutions.lastApplied().isEmpty();

        boolean operator = player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
        if (nothingToSay || !operator) {
            return;
        }

        for (Component line : reportLines()) {
            player.sendSystemMessage(line);
        }
    }

    /**
     * Reads the three sources fresh on each call. If all three are empty, it returns a single
     * green line. Otherwise it returns a yellow header followed by one block for each non-empty
     * category, in the fixed order below.
     */
    private static List<Component> reportLines() {
        LevelDataRepair.Report report = LevelDataRepair.lastReport();
        Map<String, String> substitutions = MaterialSubstitutions.lastApplied();
        Map<String, AtomicLong> biomes = BiomeAliases.applied();

        // Unlike greet, this test includes biomes, so the green line appears only when nothing at
        // all was changed.
        if (report.isClean() && substitutions.isEmpty() && biomes.isEmpty()) {
            return List.of(line("[World Corruption Fixer] This world loaded with no repairs needed.",
                    net.minecraft.ChatFormatting.GREEN));
        }

        List<Component> lines = new ArrayList<>();
        lines.add(line("[World Corruption Fixer] This world was repaired while it loaded:",
                net.minecraft.ChatFormatting.YELLOW));

        if (!substitutions.isEmpty()) {
            // The number shown is the count of distinct mapped types, meaning map entries, not the
            // number of blocks or items replaced.
            lines.add(line("- " + substitutions.size() + " block and item types from missing mods are being read as vanilla terrain instead of vanishing into air.",
                    net.minecraft.ChatFormatting.GREEN));
            lines.add(line("  Reinstalling the mod that owns them restores the originals.",
                    net.minecraft.ChatFormatting.GRAY));
            // At most eight mappings are shown, in the map's iteration order. With 11
            // substitutions, 8 are listed and the line below reads "... 3 more".
            substitutions.entrySet().stream().limit(8)
                    .forEach(e -> lines.add(line("    " + e.getKey() + " -> " + e.getValue(), net.minecraft.ChatFormatting.DARK_GRAY)));
            if (substitutions.size() > 8) {
                lines.add(line("    ... " + (substitutions.size() - 8) + " more, all listed in the server log.",
                        net.minecraft.ChatFormatting.DARK_GRAY));
            }
        }

        if (!biomes.isEmpty()) {
            lines.add(line("- Biomes from removed mods are being read as their aliases in the chunks loaded so far:",
                    net.minecraft.ChatFormatting.GREEN));
            // Each key already reads "old -> new". The count is read while the lines are built, so
            // later chunk loads raise it in the next report.
            biomes.forEach((alias, count) ->
                    lines.add(line("    " + alias + " (" + count.get() + " chunk sections)", net.minecraft.ChatFormatting.DARK_GRAY)));
        }

        if (report.loadedFromBackupFile()) {
            lines.add(line("- level.dat could not be read, so the world was loaded from level.dat_old.",
                    net.minecraft.ChatFormatting.RED));
            lines.add(line("  Up to one save cycle of progress may be missing.", net.minecraft.ChatFormatting.GRAY));
        }

        if (!report.keptHeights().isEmpty()) {
            lines.add(line("- Kept this world's original height: " + String.join(", ", report.keptHeights()),
                    net.minecraft.ChatFormatting.GREEN));
            lines.add(line("  Without this, every block above and below the shorter range is deleted from each chunk as it loads.",
                    net.minecraft.ChatFormatting.GRAY));
        }

        if (!report.narrowGenerators().isEmpty()) {
            lines.add(line("- The generator left behind is shorter than this world: " + String.join(", ", report.narrowGenerators()),
                    net.minecraft.ChatFormatting.YELLOW));
            lines.add(line("  Saved chunks are safe, but new ones will be empty outside that range, with no floor underneath if the gap is at the bottom.",
                    net.minecraft.ChatFormatting.GRAY));
        }

        if (!report.renamedNamespaces().isEmpty()) {
            lines.add(line("- Renamed mod ids in the world generator settings: " + String.join(", ", report.renamedNamespaces()),
                    net.minecraft.ChatFormatting.YELLOW));
            lines.add(line("  Chunks already on disk came from the old mod. If the two versions build terrain differently, new chunks will not line up with them.",
                    net.minecraft.ChatFormatting.GRAY));
        }

        if (!report.removed().isEmpty()) {
            lines.add(line("- Removed dimensions that could not be read: " + String.join(", ", report.removed()),
                    net.minecraft.ChatFormatting.RED));
            lines.add(line("  These normally belong to a mod or datapack that is no longer installed.",
                    net.minecraft.ChatFormatting.GRAY));
            lines.add(line("  Their region files were not touched, so reinstalling it brings them back.",
                    net.minecraft.ChatFormatting.GRAY));
        }

        if (!report.restored().isEmpty()) {
            lines.add(line("- Restored missing dimensions: " + String.join(", ", report.restored()),
                    net.minecraft.ChatFormatting.GREEN));
        }

        if (!report.relinked().isEmpty()) {
            lines.add(line("- Terrain generator settings the installed mods no longer provide were swapped for the installed ones: "
                    + String.join(", ", report.relinked()), net.minecraft.ChatFormatting.YELLOW));
            lines.add(line("  Chunks already on disk are untouched. New chunks follow the installed generator, so they may not line up with the old ones.",
                    net.minecraft.ChatFormatting.GRAY));
        }

        if (!report.neutralisedNoises().isEmpty()) {
            lines.add(line("- Surface rules built on missing mods were switched off: " + String.join(", ", report.neutralisedNoises()),
                    net.minecraft.ChatFormatting.GREEN));
            lines.add(line("  These either block the world from loading or crash the server when a chunk generates.",
                    net.minecraft.ChatFormatting.GRAY));
        }

        // This line appears only when a copy was made. It comes last so that it follows every
        // category above it.
        if (report.savedCopy() != null) {
            lines.add(line("  The original world data was copied to " + report.savedCopy() + " before any change.",
                    net.minecraft.ChatFormatting.GRAY));
        }

        return lines;
    }

    private static Component line(String text, net.minecraft.ChatFormatting colour) {
        return Component.literal(text).withStyle(colour);
    }
}
