/*
 * Registers a command tree gated at level 2 whose three subcommands act on shared static state in
 * capability_fix_revived, replying through chat messages that share one gold prefix. reload_config
 * empties the cache, drops the parsed whitelist and bumps the version; toggle_recording flips call
 * counting; generate_report hands off to the asynchronous report writer.
 */
package com.wellevo.linggango.capability_fix_revived.event;

import com.wellevo.linggango.capability_fix_revived.init.CFConfig;
import com.wellevo.linggango.capability_fix_revived.init.capability_fix_revived;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ServerCommands {

    @SubscribeEvent
    public static void serverCommandRegister(RegisterCommandsEvent e) {
        e.getDispatcher().register(
                Commands.m_82127_("capability_fix_revived")
                    .requires(source -> source.m_6761_(2))
                    .then(Commands.m_82127_("reload_config").executes(ServerCommands::reload))
                    .then(Commands.m_82127_("toggle_recording").executes(ServerCommands::toggleRecording))
                    .then(Commands.m_82127_("generate_report").executes(ServerCommands::gather))
        );
    }

    public static MutableComponent getPrefix() {
        return Component.m_237113_("[\uD83D\uDD27] Capability Fix | ").m_130940_(ChatFormatting.GOLD);
    }

    private static MutableComponent info(String obj) {
        return getPrefix().m_7220_(Component.m_237113_(obj).m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }

    /**
     * Also used by the report writer when it stops recording after writing a report.
     */
    public static MutableComponent getStatusMessage(boolean isRecording) {
        return info("recording has ").m_7220_(Component.m_237113_(isRecording ? "started" : "stopped").m_130940_(ChatFormatting.GRAY));
    }

    private static int toggleRecording(CommandContext<CommandSourceStack> ctx) {
        capability_fix_revived.isRecording = !capability_fix_revived.isRecording;
        ctx.getSource().m_243053_(getStatusMessage(capability_fix_revived.isRecording));
        return 1;
    }

    private static int gather(CommandContext<CommandSourceStack> ctx) {
        // With cacheAll on, isValidForCaching returns before any entry is made or counted, so
        // there is nothing to report; returning 0 marks the command as not done.
        if (CFConfig.COMMON.cacheAll.get()) {
            ctx.getSource().m_243053_(info("Cache all is enabled. Report would be empty."));
            return 0;
        }
        ctx.getSource().m_243053_(info("Generating report..."));
        // Returns at once; the report is written on another thread, which sends its own completion
        // message.
        capability_fix_revived.writeReport(ctx.getSource());
        return 1;
    }

    private static int reload(CommandContext<CommandSourceStack> ctx) {
        // Clearing the map alone would leave entries stored on capability objects; bumping VERSION
        // makes those mismatch, so each is rebuilt against the reread whitelist on its next
        // lookup.
        capability_fix_revived.CACHE.clear();
        capability_fix_revived.SET = null;
        capability_fix_revived.VERSION++;
        ctx.getSource().m_243053_(info("Cleared the cache and config."));
        return 1;
    }
}
