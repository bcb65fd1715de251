// Stand-in for Embeddium's OptionImpl and its builder: a setting bound to its storage.
package me.jellysquid.mods.sodium.client.gui.options;

import java.util.function.BiConsumer;
import java.util.function.Function;

import me.jellysquid.mods.sodium.client.gui.options.control.Control;
import me.jellysquid.mods.sodium.client.gui.options.storage.OptionStorage;
import net.minecraft.network.chat.Component;

public class OptionImpl<S, T> implements Option<T> {
    private final OptionStorage<S> storage;
    private final Component name;
    private final Component tooltip;
    private final BiConsumer<S, T> setter;
    private final Function<S, T> getter;
    private final OptionImpact impact;
    private final Control<T> control;
    private T value;

    private OptionImpl(Builder<S, T> b) {
        this.storage = b.storage;
        this.name = b.name;
        this.tooltip = b.tooltip;
        this.setter = b.setter;
        this.getter = b.getter;
        this.impact = b.impact;
        // A missing control gives null here, where Embeddium's builder rejects it.
        this.control = b.control == null ? null : b.control.apply(this);
        this.value = getter.apply(storage.getData());
    }

    public static <S, T> Builder<S, T> createBuilder(Class<T> type, OptionStorage<S> storage) { return new Builder<>(storage); }

    @Override
    public Component getName() { return name; }

    public Component getTooltip() { return tooltip; }

    public OptionImpact getImpact() { return impact; }

    public Control<T> getControl() { return control; }

    @Override
    public T getValue() { return value; }

    @Override
    public void setValue(T value) { this.value = value; }

    @Override
    public void applyChanges() { setter.accept(storage.getData(), value); }

    @Override
    public OptionStorage<?> getStorage() { return storage; }

    public static class Builder<S, T> {
        private final OptionStorage<S> storage;
        private Component name;
        private Component tooltip;
        private BiConsumer<S, T> setter;
        private Function<S, T> getter;
        private OptionImpact impact;
        private Function<OptionImpl<S, T>, Control<T>> control;

        private Builder(OptionStorage<S> storage) { this.storage = storage; }

        public Builder<S, T> setName(Component name) {
            this.name = name;
            return this;
        }

        public Builder<S, T> setTooltip(Component tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Builder<S, T> setControl(Function<OptionImpl<S, T>, Control<T>> control) {
            this.control = control;
            return this;
        }

        public Builder<S, T> setBinding(BiConsumer<S, T> setter, Function<S, T> getter) {
            this.setter = setter;
            this.getter = getter;
            return this;
        }

        public Builder<S, T> setImpact(OptionImpact impact) {
            this.impact = impact;
            return this;
        }

        /**
         * Builds without checks, so a missing name, tooltip or binding gets through here, while
         * Embeddium's builder throws for each one. A missing binding still fails in this stub's
         * constructor, when it reads the first value.
         */
        public OptionImpl<S, T> build() { return new OptionImpl<>(this); }
    }
}
