package com.wellevo.linggango.linggango_fixes.fixes.macabre;

import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Leaf decay fix. The host gives no leaf-decay hook on the Forge bus, so nothing is registered.
 */
public final class LeafDecayFix {
    private LeafDecayFix() {
    }

    public static void register(IEventBus bus) {
    }
}
