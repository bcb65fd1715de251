// Stand-in for Minecraft's Holder: a reference to a registered value, its key, and the tags it is in.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();

    default T value() { return m_203334_(); }

    default T get() { return m_203334_(); }

    default boolean m_203656_(TagKey<T> tag) { return false; }

    /** unwrapKey: the registry key, when the holder has one. */
    default Optional<ResourceKey<T>> m_203543_() { return Optional.empty(); }

    default boolean m_203565_(ResourceKey<T> key) { return m_203543_().map(key::equals).orElse(false); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    final class Reference<T> implements Holder<T> {
        private final T value;
        private final ResourceKey<T> key;
        private final Set<TagKey<T>> tags = new HashSet<>();

        private Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public static <T> Reference<T> of(T value) { return new Reference<>(null, value); }

        /** A holder registered under key. */
        public static <T> Reference<T> of(ResourceKey<T> key, T value) { return new Reference<>(key, value); }

        @Override
        public T m_203334_() { return value; }

        @Override
        public boolean m_203656_(TagKey<T> tag) { return tags.contains(tag); }

        /** The tags this holder is in (filled by whoever loads tag data). */
        public Set<TagKey<T>> tags() { return tags; }

        public ResourceKey<T> m_205785_() { return key; }

        @Override
        public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public T m_203334_() { return value; }
    }
}
