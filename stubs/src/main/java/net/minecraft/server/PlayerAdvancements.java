// Stand-in for Minecraft's PlayerAdvancements: the criteria awarded to one player.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, Set<String>> awarded = new HashMap<>();

    public boolean award(AdvancementHolder advancement, String criterion) {
        return awarded.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion);
    }

    /** The criteria of an advancement awarded so far. */
    public Set<String> awardedCriteria(AdvancementHolder advancement) { return awarded.getOrDefault(advancement, Set.of()); }
}
