package com.wellevo.linggango.linggango_tweaks.foliage.texture;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.wellevo.linggango.linggango_tweaks.config.FoliageClientConfig;
import com.wellevo.linggango.linggango_tweaks.foliage.util.Caches;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Decides which <em>other mods'</em> blocks receive foliage tweaks, from
 * {@link FoliageClientConfig#LEAVES_MODDED} (opt in) and {@link FoliageClientConfig#LEAVES_EXCLUDED} (opt out).
 * <p>A modded entry is one of three things:
 * <ul>
 *   <li>{@code namespace:*} — leaf-<b>named</b> blocks (path contains {@code leaf}/{@code leaves}) from that mod.</li>
 *   <li>{@code *} — leaf-<b>named</b> blocks in <b>every</b> mod except {@code minecraft}.</li>
 *   <li>{@code namespace:path} — one exact block, whether or not it is leaf-named.</li>
 * </ul>
 * <p>Vanilla is never allowed this way, whatever the list says.
 * <p>Exclusion wins over any modded rule.
 * <p>When the config has not been loaded yet, it is read straight from {@code linggango-foliage.toml} on disk, falling
 * back to the declared defaults.
 */
public final class ModdedLeaves {

    private ModdedLeaves() {}

    /** The wildcard entry: every leaf-named block in every mod. */
    private static final String ALL = "*";

    /**
     * The entry lists, each reduced to what {@link #isAllowed} asks of them: a flag, the namespaces claimed wholesale,
     * the blocks claimed individually, and the excluded blocks.
     */
    private record Rules(boolean everything, @NonNull Set<String> namespaces, @NonNull Set<String> blocks,
                         @NonNull Set<String> excluded) {}

    private static final Caches.Lazy<Rules> RULES = Caches.lazy(ModdedLeaves::readRules);

    private static @NonNull Rules readRules() {
        List<? extends String> modded;
        List<? extends String> excludedEntries;

        if (FoliageClientConfig.loaded()) {
            modded = FoliageClientConfig.LEAVES_MODDED.get();
            excludedEntries = FoliageClientConfig.LEAVES_EXCLUDED.get();
        } else {
            // Too early: read the file on disk, falling back to the declared defaults.
            var file = readFileBeforeForgeLoadsIt();

            modded = fileList(file, FoliageClientConfig.LEAVES_MODDED);
            excludedEntries = fileList(file, FoliageClientConfig.LEAVES_EXCLUDED);
        }

        var namespaces = new HashSet<String>();
        var blocks = new HashSet<String>();
        var everything = false;

        for (var entry : modded) {
            // Entries are trimmed, and blank ones are skipped below instead of becoming an empty
            // block id.
            var trimmed = entry.trim();

            if (trimmed.equals(ALL)) {
                everything = true;
            } else if (trimmed.endsWith(":" + ALL)) {
                // Strips the trailing ":*", so "mymod:*" claims the namespace "mymod". A bare "*"
                // never gets here because it is matched first.
                namespaces.add(trimmed.substring(0, trimmed.length() - 2));
            } else if (!trimmed.isEmpty()) {
                blocks.add(trimmed);
            }
        }

        var excluded = new HashSet<String>();

        for (var entry : excludedEntries) {
            // Exclusions are exact matches against "namespace:path" only; "*" and "namespace:*"
            // here exclude nothing.
            excluded.add(entry.trim());
        }

        return new Rules(everything, namespaces, blocks, excluded);
    }

    /**
     * The client config, read from disk.
     *
     * @return a copy of the file's contents, or {@code null} when it does not exist or cannot be read.
     */
    private static @Nullable CommentedConfig readFileBeforeForgeLoadsIt() {
        var path = FMLPaths.CONFIGDIR.get().resolve("linggango-foliage.toml");

        if (!Files.isRegularFile(path)) {
            return null;
        }

        try (var file = CommentedFileConfig.of(path)) {
            file.load();

            // The copy outlives the file handle, which try-with-resources closes on return.
            return CommentedConfig.copy(file);
        } catch (Exception exception) {
            return null; // An unreadable config is a default config, never a crash.
        }
    }

    /** The string entries of the list at {@code value}'s path in {@code file}, or the declared default where there is no list. */
    private static @NonNull List<? extends String> fileList(
            @Nullable CommentedConfig file,
            ForgeConfigSpec.@NonNull ConfigValue<List<? extends String>> value) {
        // A missing key or a non-list value falls back to the declared default. Non-string
        // elements in a list are dropped, not rejected.
        if (file != null && file.get(value.getPath()) instanceof List<?> list) {
            var out = new ArrayList<String>(list.size());

            for (var entry : list) {
                if (entry instanceof String string) {
                    out.add(string);
                }
            }

            return out;
        }

        return value.getDefault();
    }

    /** The configured entries, sorted, modded first, prefixed; empty while the config is not loaded. */
    public static @NonNull List<String> configuredEntries() {
        // Unlike the rules, this does not fall back to the file on disk.
        if (!FoliageClientConfig.loaded()) {
            return List.of();
        }

        return snapshot(FoliageClientConfig.LEAVES_MODDED.get(), FoliageClientConfig.LEAVES_EXCLUDED.get());
    }

    /** Both lists in one: {@code +} for opt-ins, {@code -} for exclusions, sorted. */
    public static @NonNull List<String> snapshot(@NonNull List<? extends String> modded, @NonNull List<? extends String> excluded) {
        var entries = new ArrayList<String>(modded.size() + excluded.size());

        for (var entry : modded) {
            entries.add("+" + entry.trim());
        }

        for (var entry : excluded) {
            entries.add("-" + entry.trim());
        }

        // Natural order puts '+' before '-', so opt-ins come out ahead of exclusions.
        entries.sort(null);

        // The returned list is immutable.
        return List.copyOf(entries);
    }

    /** Whether {@code path} names a leaf block: it contains {@code leaf} or {@code leaves}. */
    public static boolean isLeafNamedPath(@NonNull String path) {
        // Both checks are needed: "leaves" does not contain "leaf", so "oak_leaves" matches only
        // the second test.
        return path.contains("leaf") || path.contains("leaves");
    }

    /** Whether {@code blockKey} may receive foliage tweaks. */
    public static boolean isAllowed(@NonNull ResourceLocation blockKey) {
        // Vanilla is rejected before any rule is read, so even an exact "minecraft:..." entry in
        // the modded list has no effect.
        if (blockKey.m_135827_().equals("minecraft")) {
            return false;
        }

        var rules = RULES.get();
        var id = blockKey.toString();

        // Exclusion wins over every modded rule.
        if (rules.excluded().contains(id)) {
            return false;
        }

        // An explicit entry is allowed even when its path is not leaf-named.
        if (rules.blocks().contains(id)) {
            return true;
        }

        // Namespace and wildcard rules reach only leaf-named paths. Exact block entries were
        // already accepted above.
        if (!isLeafNamedPath(blockKey.m_135815_())) {
            return false;
        }

        return rules.everything() || rules.namespaces().contains(blockKey.m_135827_());
    }
}
