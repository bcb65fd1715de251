/*
 * Caches one value per string key, built by a loader and rebuilt only when a reviewer's integer
 * fingerprint changes. newStore gives the map, and resolve fills and checks it. For Type.FINAL,
 * the loader and reviewer saved when the entry was first made are used; otherwise the arguments of
 * the current call are used.
 */
package com.wellevo.linggango.linggango_fixes.fallenlib;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.quavinex.fallen.lib.util.IObjectCaky;

public final class CakyEntry {
    private Object value;
    private int fingerprint;
    private final IObjectCaky.CakyLoader<Entity, ?> loader;
    private final IObjectCaky.CakyReviewer<Entity> reviewer;

    private CakyEntry(final Object value, final int fingerprint,
                      final IObjectCaky.CakyLoader<Entity, ?> loader,
                      final IObjectCaky.CakyReviewer<Entity> reviewer) {
        this.value = value;
        this.fingerprint = fingerprint;
        this.loader = loader;
        this.reviewer = reviewer;
    }

    /**
     * The cast is unchecked because entries hold Object, so callers must always ask for the same T
     * under a given key.
     */
    @SuppressWarnings("unchecked")
    public static <T> T resolve(final Map<String, CakyEntry> store,
                                final Entity self,
                                final String key,
                                final IObjectCaky.Type type,
                                final IObjectCaky.CakyLoader<Entity, T> loader,
                                final IObjectCaky.CakyReviewer<Entity> reviewer) {
        CakyEntry entry = store.get(key);
        if (entry == null) {
            entry = new CakyEntry(loader.load(self), reviewer.review(self), loader, reviewer);
            store.put(key, entry);
            return (T) entry.value;
        }
        // FINAL pins the first loader and reviewer, so later arguments only matter when the key is
        // first created.
        final boolean fixed = type == IObjectCaky.Type.FINAL;
        final IObjectCaky.CakyReviewer<Entity> activeReviewer = fixed ? entry.reviewer : reviewer;
        final int current = activeReviewer.review(self);
        // Example: the stored fingerprint is 7 and the reviewer now gives 9, so the value is
        // reloaded and 9 is stored; a later 9 returns the cached value.
        if (current != entry.fingerprint) {
            entry.value = fixed ? entry.loader.load(self) : loader.load(self);
            entry.fingerprint = current;
        }
        return (T) entry.value;
    }

    public static Map<String, CakyEntry> newStore() {
        return new HashMap<>(4);
    }
}
