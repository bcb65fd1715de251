// Stand-in for Minecraft's HolderSet: a fixed set of holders.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

/**
 * m_203632_ walks every holder to count them; Minecraft's returns the stored size.
 */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    boolean contains(Holder<T> holder);

    default int m_203632_() {
        int size = 0;
        for (Holder<T> ignored : this) size++;
        return size;
    }

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders) { return new Direct<>(List.of(holders)); }

    record Direct<T>(List<Holder<T>> contents) implements HolderSet<T> {
        @Override
        public boolean contains(Holder<T> holder) { return contents.contains(holder); }

        @Override
        public Iterator<Holder<T>> iterator() { return contents.iterator(); }
    }
}
