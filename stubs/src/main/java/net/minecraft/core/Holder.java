// Stand-in for Minecraft's Holder: a reference to a registered value, and the tags it is in.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();

    default T value() { return m_203334_(); }

    default boolean m_203656_(TagKey<T> tag) { return false; }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    final class Reference<T> implements Holder<T> {
        private final T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        private Reference(T value) { this.value = value; }

        public static <T> Reference<T> of(T value) { return new Reference<>(value); }

        @Override
        public T m_203334_() { return value; }

        @Override
        public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }

        /** The tags this holder is in (filled by whoever loads tag data). */
        public Set<TagKey<T>> tags() { return tags; }
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public T m_203334_() { return value; }
    }
}
