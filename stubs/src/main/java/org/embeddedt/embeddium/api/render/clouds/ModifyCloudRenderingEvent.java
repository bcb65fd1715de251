// Stand-in for Embeddium's ModifyCloudRenderingEvent: lets listeners set the cloud distance.
package org.embeddedt.embeddium.api.render.clouds;

import org.embeddedt.embeddium.api.eventbus.EventHandlerRegistrar;

public class ModifyCloudRenderingEvent {
    public static final EventHandlerRegistrar<ModifyCloudRenderingEvent> BUS = new EventHandlerRegistrar<>();

    private int cloudRenderDistance;

    public ModifyCloudRenderingEvent(int cloudRenderDistance) { this.cloudRenderDistance = cloudRenderDistance; }

    public int getCloudRenderDistance() { return cloudRenderDistance; }

    public void setCloudRenderDistance(int chunks) { this.cloudRenderDistance = chunks; }
}
