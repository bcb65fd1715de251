// Stand-in for Minecraft's DataComponentPredicate: item components are not modelled, so only the
// predicate that expects none exists.
package net.minecraft.core.component;

public final class DataComponentPredicate {
    public static final DataComponentPredicate EMPTY = new DataComponentPredicate();

    private DataComponentPredicate() {
    }

    public boolean alwaysMatches() { return true; }
}
