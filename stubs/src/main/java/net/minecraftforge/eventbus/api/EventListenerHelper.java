// Stand-in for Forge's EventListenerHelper: one ListenerList per event type.
package net.minecraftforge.eventbus.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.eventbus.ListenerList;

public class EventListenerHelper {
    private static final Map<Class<?>, ListenerList> LISTS = new ConcurrentHashMap<>();

    public static ListenerList getListenerList(Class<?> eventClass) { return LISTS.computeIfAbsent(eventClass, c -> new ListenerList()); }
}
