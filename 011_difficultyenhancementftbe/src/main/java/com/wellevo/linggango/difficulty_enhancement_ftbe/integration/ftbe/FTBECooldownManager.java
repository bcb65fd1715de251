/*
 * Filters player commands before they run, denying and cancelling the gated teleport-style ones
 * for non-creative players. A command's root name is mapped to a group, and that group picks both
 * the blacklist modifier that disables it and its cooldown length. Checks run in this order: the
 * Nomad rule for home and warp, then the server-wide blacklist modifier, then the FTBE
 * teleporter's own cooldown check. The first check that fails sends a message and cancels the
 * event. difficultyCooldown exposes the per-group cooldown, which depends on Slow Travel, to the
 * TimedCommandConfig mixin.
 */
package com.wellevo.linggango.difficulty_enhancement_ftbe.integration.ftbe;

import com.wellevo.linggango.difficulty_enhancement.core.DifficultyState;
import com.wellevo.linggango.difficulty_enhancement.core.Modifiers;
import com.wellevo.linggango.difficulty_enhancement.core.Rule;
import com.wellevo.linggango.difficulty_enhancement_ftbe.Difficulty_enhancement_ftbe;

import dev.ftb.mods.ftbessentials.util.FTBEPlayerData;
import dev.ftb.mods.ftbessentials.util.TeleportPos;
import dev.ftb.mods.ftbessentials.util.WarmupCooldownTeleporter;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Data-driven parts of the FTBE integration: blacklist enforcement and the Slow Travel cooldown.
 * Blacklist and Slow Travel decisions are read from the server's active modifiers (DifficultyState),
 * the Nomad rule from the effective modifiers of the player's level.
 */
@Mod.EventBusSubscriber(modid = Difficulty_enhancement_ftbe.MOD_ID)
public class FTBECooldownManager {

    /**
     * Builds ids in this add-on's namespace, so for example "no_tpa" becomes
     * difficulty_enhancement_ftbe:no_tpa.
     */
    private static ResourceLocation id(String path) { return new ResourceLocation(Difficulty_enhancement_ftbe.MOD_ID, path); }

    private static final ResourceLocation NO_TPA = id("no_tpa");
    private static final ResourceLocation NO_BACK = id("no_back");
    private static final ResourceLocation NO_HOME = id("no_home");
    private static final ResourceLocation NO_WARP = id("no_warp");
    private static final ResourceLocation NO_RTP = id("no_rtp");
    private static final ResourceLocation NO_REMOTE_ENDER_CHEST = id("no_remote_ender_chest");
    private static final ResourceLocation SLOW_TRAVEL = id("slow_travel");

    /**
     * HIGHEST priority lets the cancellation happen before lower-priority listeners see the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCommand(@NonNull CommandEvent event) {
        var parseResults = event.getParseResults();
        var context = parseResults.getContext();
        var nodes = context.getNodes();
        // With no parsed nodes there is no command name to match, so nothing is gated.
        if (nodes.isEmpty()) return;
        var source = context.getSource().m_81373_();
        if (!(source instanceof ServerPlayer player) || player.m_7500_()) return; // creative players bypass

        // Only the root literal is matched, so "/home base" is handled as "home" whatever its
        // arguments.
        String command = nodes.get(0).getNode().getName();
        String commandGroup = getCommandGroup(command);
        if (commandGroup == null) return; // non-gated command

        // Nomad is checked before the blacklist, so a player under both gets only the Nomad
        // message.
        if (isNomad(player, commandGroup)) {
            deny(player, Component.m_237113_("Nomads can't use /" + command + "."));
            event.setCanceled(true);
            return;
        }

        ResourceLocation blocker = blocker(commandGroup);
        // Unlike Nomad, which reads the player's level, the blacklist uses the server-wide active
        // modifier set.
        if (blocker != null && DifficultyState.serverActive().contains(blocker)) {
            // The modifier's display name is a translatable key built from the id, e.g.
            // modifier.difficulty_enhancement_ftbe.no_home.name.
            deny(player, Component.m_237113_("The /" + command + " command is disabled by the ").m_7220_(
                    Component.m_237115_("modifier." + blocker.m_135827_() + "." + blocker.m_135815_() + ".name")).m_130946_(" modifier."));
            event.setCanceled(true);
            return;
        }

        // Gated commands without a teleporter (sethome, setwarp, enderchest) yield null and skip
        // the cooldown check.
        var teleporter = FTBEPlayerData.getOrCreate(player).map(data -> getTeleporter(data, command)).orElse(null);
        if (teleporter != null) {
            var result = teleporter.checkCooldown();
            if (result instanceof TeleportPos.CooldownTeleportResult cr) {
                // The cooldown is converted to whole seconds and rounded up, e.g. 1001 gives (1001
                // + 999) / 1000 = 2s, so a remaining fraction never shows as 0s.
                deny(player, Component.m_237113_("You must wait " + ((cr.getCooldown() + 999) / 1000L)
                        + "s before using /" + command + " again."));
                event.setCanceled(true);
            }
        }
    }

    /**
     * Returns seconds. It gives 0 for ungated names, for creative players and for enderchest,
     * whose group has no cooldown entry. The mixin reads 0 as "keep FTBE's own value".
     */
    public static int difficultyCooldown(@NonNull String name, @NonNull ServerPlayer player) {
        String group = getCommandGroup(name);
        if (group == null || player.m_7500_()) return 0;
        boolean slowTravel = DifficultyState.serverActive().contains(SLOW_TRAVEL);
        return getCooldownSeconds(slowTravel, group);
    }

    /**
     * Sends a bold dark red "Difficulty Restriction: " prefix with the reason appended in red.
     */
    private static void deny(@NonNull ServerPlayer player, @NonNull Component reason) {
        player.m_5661_(Component.m_237113_("Difficulty Restriction: ")
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD)
                .m_7220_(reason.m_6881_().m_130940_(ChatFormatting.RED)), false);
    }

    /**
     * tpaccept and tpahere share the tpa teleporter, so all three share one cooldown.
     */
    private static @Nullable WarmupCooldownTeleporter getTeleporter(@NonNull FTBEPlayerData data, @NonNull String command) {
        return switch (command) {
            case "tpa", "tpaccept", "tpahere" -> data.tpaTeleporter;
            case "back" -> data.backTeleporter;
            case "home" -> data.homeTeleporter;
            case "warp" -> data.warpTeleporter;
            case "rtp" -> data.rtpTeleporter;
            default -> null;
        };
    }

    /**
     * sethome and setwarp fall into the home and warp groups, so the same blacklist modifiers and
     * the Nomad rule also block them.
     */
    private static @Nullable String getCommandGroup(@NonNull String name) {
        return switch (name) {
            case "tpa", "tpahere", "tpaccept" -> "tpa";
            case "back" -> "back";
            case "home", "sethome" -> "home";
            case "warp", "setwarp" -> "warp";
            case "rtp" -> "rtp";
            case "enderchest" -> "enderchest";
            default -> null;
        };
    }

    // Which blacklist modifier (if any) disables a command group.
    private static @Nullable ResourceLocation blocker(@NonNull String group) {
        return switch (group) {
            case "tpa" -> NO_TPA;
            case "back" -> NO_BACK;
            case "home" -> NO_HOME;
            case "warp" -> NO_WARP;
            case "rtp" -> NO_RTP;
            case "enderchest" -> NO_REMOTE_ENDER_CHEST;
            default -> null;
        };
    }

    /**
     * Only the home and warp groups are affected by Nomad. Other groups return false without
     * reading the level's modifiers.
     */
    private static boolean isNomad(@NonNull ServerPlayer player, @NonNull String group) {
        return (group.equals("home") || group.equals("warp")) && Modifiers.effective(player.m_9236_()).on(Rule.NOMAD);
    }

    /**
     * For example, back is 15s normally and 60s under Slow Travel, while rtp goes from 90s to
     * 150s. Any other group gets 0.
     */
    private static int getCooldownSeconds(boolean slowTravel, @NonNull String group) {
        return switch (group) {
            case "tpa", "warp", "home" -> slowTravel ? 30 : 15;
            case "back" -> slowTravel ? 60 : 15;
            case "rtp" -> slowTravel ? 150 : 90;
            default -> 0;
        };
    }
}
