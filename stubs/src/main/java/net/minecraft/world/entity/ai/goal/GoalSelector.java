// Stand-in for Minecraft's GoalSelector: the goals a mob has, by priority.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();

    /** addGoal */
    public void m_25352_(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }

    /** removeAllGoals */
    public void m_262460_(Predicate<Goal> filter) { goals.removeIf(g -> filter.test(g.m_26015_())); }

    /** getAvailableGoals */
    public Set<WrappedGoal> m_148105_() { return goals; }
}
