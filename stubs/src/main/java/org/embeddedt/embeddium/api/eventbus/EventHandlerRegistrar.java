// Stand-in for Embeddium's EventHandlerRegistrar: listeners of one Embeddium API event.
package org.embeddedt.embeddium.api.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class EventHandlerRegistrar<T> {
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Consumer<T> listener) { listeners.add(listener); }

    public void post(T event) { for (Consumer<T> l : listeners) l.accept(event); }
}
