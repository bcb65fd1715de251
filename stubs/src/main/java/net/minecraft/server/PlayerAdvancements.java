// Stand-in for Minecraft's PlayerAdvancements: the criteria awarded to one player.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, Set<String>> awarded = new HashMap<>();
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public boolean award(AdvancementHolder advancement, String criterion) {
        return awarded.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion);
    }

    /** getOrStartProgress */
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress());
    }

    /** award: completes the advancement (the stand-in has a single criterion per advancement). */
    public boolean m_135988_(Advancement advancement, String criterion) {
        m_135996_(advancement).setDone(true);
        return true;
    }

    /** The criteria of an advancement awarded so far. */
    public Set<String> awardedCriteria(AdvancementHolder advancement) { return awarded.getOrDefault(advancement, Set.of()); }
}
