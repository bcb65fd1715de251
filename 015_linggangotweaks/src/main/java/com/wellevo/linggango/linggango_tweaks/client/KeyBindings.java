package com.wellevo.linggango.linggango_tweaks.client;

import net.minecraft.client.KeyMapping;

/**
 * The mod's key mappings. The stats screen that STATS_KEY names is not part of this tree, so the
 * mapping is left unbound and unregistered; the inventory walkthrough only shows its key name.
 */
public final class KeyBindings {
    public static final String CATEGORY = "key.categories.linggango_tweaks";

    public static final KeyMapping STATS_KEY = new KeyMapping("key.linggango_tweaks.stats", -1, CATEGORY);

    private KeyBindings() {
    }
}
