// Stand-in for Minecraft's PalettedContainer: only the members this project calls.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

public class PalettedContainer<T> {
    public boolean maybeHas(Predicate<T> predicate) { return false; }
}
