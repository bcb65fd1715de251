// Stand-in for Forge's IEventListener: one listener on a bus.
package net.minecraftforge.eventbus.api;

public interface IEventListener {
    void invoke(Event event);
}
