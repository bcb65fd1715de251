// Stand-in for Forge's LazyOptional: a capability answer that may be present, and that listeners hear invalidated.
package net.minecraftforge.common.util;

import java.util.ArrayList;
import java.util.List;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final NonNullSupplier<T> supplier;
    private final List<NonNullConsumer<LazyOptional<T>>> listeners = new ArrayList<>();
    private boolean valid = true;

    private LazyOptional(NonNullSupplier<T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) { return supplier == null ? empty() : new LazyOptional<>(supplier); }

    public static <T> LazyOptional<T> empty() { return EMPTY.cast(); }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    /**
     * Never calls the supplier, and the getters below call it again on every use without caching;
     * Forge's LazyOptional resolves it once, keeps the value, and counts a null result as absent.
     */
    public boolean isPresent() { return valid && supplier != null; }

    /** Runs the listener when this is invalidated, or at once if it no longer holds anything. */
    public void addListener(NonNullConsumer<LazyOptional<T>> listener) {
        if (isPresent()) listeners.add(listener);
        else listener.accept(this);
    }

    public void invalidate() {
        if (!isPresent()) return;
        valid = false;
        for (NonNullConsumer<LazyOptional<T>> l : listeners) l.accept(this);
    }

    public void ifPresent(NonNullConsumer<? super T> consumer) { if (isPresent()) consumer.accept(supplier.get()); }

    public <U> LazyOptional<U> map(java.util.function.Function<? super T, ? extends U> mapper) {
        if (!isPresent()) return empty();
        U value = mapper.apply(supplier.get());
        return value == null ? empty() : of(() -> value);
    }

    public T orElse(T other) { return isPresent() ? supplier.get() : other; }

    public java.util.Optional<T> resolve() { return isPresent() ? java.util.Optional.of(supplier.get()) : java.util.Optional.empty(); }
}
