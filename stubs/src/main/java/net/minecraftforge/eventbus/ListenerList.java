// Stand-in for Forge's ListenerList: the listeners of one event type per bus id (none are listed here).
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.IEventListener;

public class ListenerList {
    private final IEventListener[] listeners = new IEventListener[0];

    public IEventListener[] getListeners(int busID) { return listeners; }
}
