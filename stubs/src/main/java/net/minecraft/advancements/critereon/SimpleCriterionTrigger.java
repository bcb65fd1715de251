// Stand-in for Minecraft's SimpleCriterionTrigger: the listeners of each player's advancements.
package net.minecraft.advancements.critereon;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.PlayerAdvancements;

/**
 * Listeners are only stored here; unlike Minecraft's version, nothing removes them or awards them.
 */
public abstract class SimpleCriterionTrigger<T> implements CriterionTrigger<T> {
    private final Map<PlayerAdvancements, Set<CriterionTrigger.Listener<T>>> players = new IdentityHashMap<>();

    public void addPlayerListener(PlayerAdvancements advancements, CriterionTrigger.Listener<T> listener) {
        players.computeIfAbsent(advancements, a -> new HashSet<>()).add(listener);
    }
}
