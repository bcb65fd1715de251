package com.wellevo.lightercitadel.runtime;

import java.lang.reflect.Field;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.ListenerList;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventListenerHelper;

/**
 * Wrapper around Forge's {@link ListenerList} that tells whether any listener is registered
 * for an event on {@code MinecraftForge.EVENT_BUS}.
 * <p>
 * The bus id is read once via reflection from the bus's {@code busID} field.
 */
public final class EventListenerProbe {

    private static final int BUS_ID;
    private static final boolean AVAILABLE;

    static {
        // These defaults remain if the field is missing, inaccessible or unreadable.
        int id = -1;
        boolean ok = false;
        try {
            // getDeclaredField searches only the bus's runtime class, not its superclasses.
            Field f = MinecraftForge.EVENT_BUS.getClass().getDeclaredField("busID");
            f.setAccessible(true);
            id = f.getInt(MinecraftForge.EVENT_BUS);
            // A negative id is treated as unavailable.
            ok = id >= 0;
        } catch (Throwable ignored) {
        }
        BUS_ID = id;
        AVAILABLE = ok;
    }

    private final ListenerList list;

    private EventListenerProbe(ListenerList list) {
        this.list = list;
    }

    /**
     * Resolve the {@link ListenerList} for {@code eventClass}. If the probe could not be
     * initialized, the returned probe's {@link #hasListeners()} is pessimistically
     * {@code true} so we fall through to normal dispatch.
     */
    public static EventListenerProbe of(Class<? extends Event> eventClass) {
        // A null list makes hasListeners always return true.
        if (!AVAILABLE) return new EventListenerProbe(null);
        try {
            return new EventListenerProbe(EventListenerHelper.getListenerList(eventClass));
        } catch (Throwable t) {
            return new EventListenerProbe(null);
        }
    }

    /**
     * @return {@code true} if the probe could not be initialized or the listener list has any
     * registered handlers — conservatively allows the event to be posted.
     */
    public boolean hasListeners() {
        if (list == null) return true;
        try {
            // The listener array is per bus, indexed by the id read at class load.
            return list.getListeners(BUS_ID).length > 0;
        } catch (Throwable ignored) {
            // Any failure reports listeners, so the event is still posted.
            return true;
        }
    }

    public static boolean isAvailable() {
        return AVAILABLE;
    }
}
