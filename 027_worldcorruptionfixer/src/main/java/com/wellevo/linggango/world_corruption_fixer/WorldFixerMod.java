/*
 * Before the server starts, records which of the End and Nether entries level.dat lacks, then
 * writes them into the file. The recorded list stays in missingDims until the first player logs
 * in; that player is sent a message naming the entries, and the list is then cleared. The
 * /fixdimensions command, for permission level 2, runs the same injection on the server and then
 * ends the process.
 */
package com.wellevo.linggango.world_corruption_fixer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Server-side hooks: the dimensions are repaired before start, players are warned about the gaps
 * the session started with, and a manual /fixdimensions command is available.
 */
@Mod("worldfixer")
@Mod.EventBusSubscriber(modid = "worldfixer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WorldFixerMod {
    /**
     * Filled once per server start and emptied by the first login that finds it non-empty, so
     * later players get no message.
     */
    private static List<String> missingDims = new ArrayList<>();

    public WorldFixerMod() {
        // Only logs; the static handlers below are registered through the subscriber annotation.
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) {
            System.out.println("[WorldFixer] Mod initialized on Dedicated Server.");
        }
    }

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        MinecraftServer server = event.getServer();
        // 取得世界存檔路徑
        File worldDir = server.m_129843_(LevelResource.f_78182_).toFile();
        File levelDat = new File(worldDir, "level.dat");

        // 自動預檢並修復
        System.out.println("[WorldFixer] Pre-checking and automatically repairing dimensions on boot...");
        // The server read level.dat before this event, so this session lacks what is missing now,
        // even once the file below is repaired: the first player is told to run /fixdimensions.
        missingDims = WorldFixerCore.getMissingDimensions(levelDat);
        // Runs after the check, so missingDims reflects the file before this write; a failure here
        // is only printed and leaves missingDims as computed.
        WorldFixerCore.checkAndFixDimensions(levelDat);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!missingDims.isEmpty()) {
            // Joins the names, e.g. "minecraft:the_end, minecraft:the_nether" when both were
            // absent.
            String dimensions = String.join(", ", missingDims);
            event.getEntity().m_213846_(Component.m_237113_("§c[World Corruption Fixer]: Your " + dimensions + " was corrupted. Type /fixdimensions if you wish to restore it."));
            missingDims.clear();
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("fixdimensions")
                .requires(source -> source.m_6761_(2)) // OP 權限等級 2
                .executes(context -> {
                    MinecraftServer server = context.getSource().m_81377_();
                    File worldDir = server.m_129843_(LevelResource.f_78182_).toFile();
                    File levelDat = new File(worldDir, "level.dat");

                    CommandSourceStack source = context.getSource();
                    // Sends the acknowledgement at once; the later steps come from a separate
                    // thread.
                    source.m_288197_(() -> Component.m_237113_("§c[WorldFixer]: Initiating world repair sequence..."), false);

                    // The steps are spaced by sleeps of 2, 2, 2 and 4 seconds, 10 seconds in all.
                    // The injection and each message are queued with server.execute, while halt(0)
                    // runs on this thread and ends the process without running shutdown hooks.
                    new Thread(() -> {
                        try {
                            Thread.sleep(2000);
                            server.execute(() -> {
                                source.m_288197_(() -> Component.m_237113_("§c[WorldFixer]: Injecting missing dimensions..."), false);
                                WorldFixerCore.checkAndFixDimensions(levelDat);
                            });
                            Thread.sleep(2000);
                            server.execute(() -> source.m_288197_(() -> Component.m_237113_("§c[WorldFixer]: Dimensions injected successfully!"), false));
                            Thread.sleep(2000);
                            server.execute(() -> source.m_288197_(() -> Component.m_237113_("§c[WorldFixer]: Force closing the game in 4 seconds to prevent Minecraft from overwriting the fix... bye-bye!"), false));
                            Thread.sleep(4000);
                            Runtime.getRuntime().halt(0);
                        } catch (InterruptedException ignored) {}
                    }).start();
                    // Returns 1 at once, before the injection has run.
                    return 1;
                })
        );
    }
}
