/*
 * Decides for each capability type whether it may be cached, using a config whitelist, and while
 * recording counts lookups of types that are not whitelisted. Each decision is kept both in the
 * shared CACHE map and in an entry stored on the capability object, which is checked first.
 * VERSION marks those stored entries stale when the reload command bumps it and clears CACHE and
 * SET. writeReport writes the counted types, busiest first, to a text file on another thread.
 */
package com.wellevo.linggango.capability_fix_revived.init;

import com.wellevo.linggango.capability_fix_revived.content.CapabilityCacheHolder;
import com.wellevo.linggango.capability_fix_revived.content.CapabilityTypeCache;
import com.wellevo.linggango.capability_fix_revived.event.ServerCommands;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(capability_fix_revived.MODID)
public class capability_fix_revived {
    public static final String MODID = "capability_fix_revived";
    public static final Logger LOGGER = LogManager.getLogger();

    public static int VERSION = 0;
    public static volatile boolean isRecording = false;
    /**
     * Keyed by capability; entries are only added, and the map is emptied only by the reload
     * command.
     */
    public static final Map<Capability<?>, CapabilityTypeCache> CACHE = new ConcurrentHashMap<>();
    /**
     * Lazily built copy of the whitelist; null means it is rebuilt from the config on the next
     * lookup.
     */
    public static Set<String> SET = null;

    public capability_fix_revived() {
        CFConfig.init();
        MinecraftForge.EVENT_BUS.register(ServerCommands.class);
    }

    public static <T> boolean isValidForCaching(Capability<T> cap) {
        if (CFConfig.COMMON.cacheAll.get()) return true;

        // Read once so the whole lookup compares against one version even if a reload bumps it
        // partway through.
        int version = VERSION;
        // Capability implements CapabilityCacheHolder through a mixin
        CapabilityCacheHolder holder = (CapabilityCacheHolder) (Object) cap;
        CapabilityTypeCache lookup = holder.capability_fix_revived$entry();
        // An entry from an older version falls through and is rebuilt; after one reload VERSION is
        // 1, so an entry built with version 0 no longer matches.
        if (lookup != null && lookup.version() == version) {
            // Calls are counted only for types that are not cached, and only while recording is
            // on.
            if (!lookup.cached() && isRecording) lookup.count++;
            return lookup.cached();
        }

        lookup = CACHE.get(cap);
        if (lookup == null) {
            Set<String> set = SET;
            // SET is built from the whitelist on the first lookup, or the first one after a reload
            // nulls it.
            if (set == null) SET = set = new HashSet<>(CFConfig.COMMON.capabilityCachingWhitelist.get());
            String name = cap.getName();
            boolean isWhitelisted = set.contains(name)
                    || set.contains(name.replace('.', '/'))
                    || set.contains(name.replace('/', '.'));
            lookup = new CapabilityTypeCache(cap, isWhitelisted, version);
            CACHE.put(cap, lookup);
        } else if (!lookup.cached() && isRecording) lookup.count++;
        // A map entry built under an older version, for example one put by another thread during a
        // reload, is still returned but is not stored on the capability.
        if (lookup.version() == version) {
            holder.capability_fix_revived$setEntry(lookup);
        }
        return lookup.cached();
    }

    /**
     * Snapshot of a name and its count, used only to sort and print report lines.
     */
    private record Entry(String name, int count) {}

    /**
     * Spaces out chat messages by half a second; an interrupt only cuts the wait short.
     */
    private static void pause() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
    }

    public static void writeReport(CommandSourceStack source) {
        CompletableFuture.runAsync(() -> {
            Path reportPath = Path.of("config").resolve(MODID).resolve("reports");
            try {
                Files.createDirectories(reportPath);
                Path reportFile = reportPath.resolve("capability_report.txt");

                try (FileWriter writer = new FileWriter(reportFile.toFile())) {
                    writer.write("capability_fix_revived Report\n");
                    writer.write("Instructions: Copy the IDs below into your capability_fix_revived-common.toml whitelist.\n");
                    writer.write("WARNING: Only whitelist capabilities you know are static on entities.\n\n");

                    // Keeps types that are not cached and have at least one counted call, busiest
                    // first; counts of 3, 0 and 7 give a line for 7, then one for 3.
                    for (Entry e : CACHE.values().stream()
                            .filter(c -> !c.cached())
                            .map(c -> new Entry(c.cap().getName(), c.count))
                            .filter(c -> c.count() > 0)
                            .sorted(Comparator.comparingInt(Entry::count).reversed())
                            .toList()
                    ) {
                        // A line that fails to write is logged and skipped, so the remaining
                        // entries are still written.
                        try {
                            writer.write(String.format("%s (Calls tracked: %d)\n", e.name(), e.count()));
                        } catch (IOException ex) {
                            LOGGER.error("Failed to write capability entry to report: {}", e.name(), ex);
                        }
                    }
                    LOGGER.info("{}: Report written to {}", MODID, reportFile.toAbsolutePath());
                    pause();
                    source.m_243053_(
                            ServerCommands.getPrefix()
                                    .m_7220_(Component.m_237113_("Done! Report file is located at: ").m_130940_(ChatFormatting.GRAY))
                                    .m_7220_(Component.m_237113_("config/" + MODID + "/reports/capability_report.txt")
                                            .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC)));
                    // Writing a report also turns recording off, followed by the matching status
                    // message.
                    if (isRecording) {
                        isRecording = false;
                        pause();
                        source.m_243053_(ServerCommands.getStatusMessage(false));
                    }
                }
            } catch (IOException e) {
                // Failing to create the folder or to open the file ends here, and the command
                // source gets a red failure message.
                LOGGER.error("Failed to create directories or write {} report", MODID, e);
                pause();
                source.m_243053_(
                        ServerCommands.getPrefix()
                                .m_7220_(Component.m_237113_("Failed to generate report!").m_130940_(ChatFormatting.RED))
                );
            }
        });
    }
}
