package com.wellevo.lightercitadel.client;

import com.github.alexthe666.citadel.Citadel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hash-based membership index over {@link Citadel#PATREONS}, answering lookups in O(1) instead of
 * scanning the list. The index rebuilds itself whenever the live list's size changes.
 */
public final class PatreonIndex {

    private static volatile Set<String> index = Set.of();
    /**
     * -1 never equals a real size, so the first call on a non-empty list always builds the index.
     */
    private static volatile int indexedSize = -1;

    private PatreonIndex() {
    }

    public static boolean isPatreon(String username) {
        List<String> source = Citadel.PATREONS;
        int size = source.size();
        // An empty list answers false without touching the index, so no index is built until the
        // list has entries.
        if (size == 0) {
            return false;
        }

        // Read the size before the index: the index is published first, so a matching size
        // guarantees the index read afterwards is at least as new.
        int localSize = indexedSize;
        Set<String> local = index;
        if (localSize != size) {
            try {
                // rebuild only when the live list changes size
                local = new HashSet<>(source);
                index = local;
                // Both fields are published only after the copy succeeded; a failed copy leaves
                // the old index and size in place.
                indexedSize = size;
            } catch (RuntimeException stillBeingFilled) {
                // the list is still being modified elsewhere: answer from the live list directly
                // and retry the index on the next call
                return source.contains(username);
            }
        }
        return local.contains(username);
    }

    public static boolean isEmpty() {
        return Citadel.PATREONS.isEmpty();
    }
}
