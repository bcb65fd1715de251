// Stand-in for Minecraft's ContextAwarePredicate: a criterion's player condition, met when each of its conditions holds.
package net.minecraft.advancements.critereon;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.level.storage.loot.LootContext;

public class ContextAwarePredicate {
    private final List<Predicate<LootContext>> conditions;

    public ContextAwarePredicate(List<Predicate<LootContext>> conditions) {
        this.conditions = conditions;
    }

    public boolean matches(LootContext context) {
        return conditions.stream().allMatch(c -> c.test(context));
    }
}
