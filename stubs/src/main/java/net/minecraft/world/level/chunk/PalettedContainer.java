// Stand-in for Minecraft's PalettedContainer: only the members this project calls.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

public class PalettedContainer<T> {
    private final Predicate<Predicate<T>> holds;

    /** A container answering maybeHas from what its section holds. */
    public PalettedContainer(Predicate<Predicate<T>> holds) { this.holds = holds; }

    public boolean maybeHas(Predicate<T> predicate) { return holds.test(predicate); }
}
