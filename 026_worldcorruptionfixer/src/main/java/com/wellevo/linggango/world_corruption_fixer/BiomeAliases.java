/*
 * Rewrites biome names in a chunk's saved data, in place, before the chunk is parsed. Each palette
 * entry that has a configured alias is replaced with its target, and every rewrite is counted
 * under its "old -> new" pair in a shared map that the report reads.
 */
package com.wellevo.linggango.world_corruption_fixer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

public final class BiomeAliases {
    /**
     * Keys are "old -> new" strings and values are counts of palette entries rewritten. Both the
     * map and the counters are concurrent, so chunk loads and report building can touch them
     * together.
     */
    private static final Map<String, AtomicLong> APPLIED = new ConcurrentHashMap<>();

    private BiomeAliases() {
    }

    public static void remapChunk(CompoundTag chunk) {
        if (chunk == null) return;
        Map<String, String> aliases = WorldFixerConfig.biomeAliases();
        if (aliases.isEmpty()) return;

        ListTag sections = chunk.getListOrEmpty("sections");
        for (int s = 0; s < sections.size(); s++) {
            CompoundTag section = sections.getCompoundOrEmpty(s);
            ListTag palette = section.getCompoundOrEmpty("biomes").getListOrEmpty("palette");
            for (int i = 0; i < palette.size(); i++) {
                String biome = palette.getStringOr(i, "");
                String target = aliases.get(biome);
                if (target != null) {
                    // This counts once per palette entry. Since a section's palette normally names
                    // each biome once, the total tracks the sections changed.
                    APPLIED.computeIfAbsent(biome + " -> " + target, k -> new AtomicLong()).incrementAndGet();
                    palette.set(i, StringTag.valueOf(target));
                }
            }
        }
    }

    public static Map<String, AtomicLong> applied() {
        return APPLIED;
    }
}
