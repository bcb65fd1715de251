// Stand-in for Citadel's EventLivingRenderer events.
package com.github.alexthe666.citadel.client.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Citadel's events carry the entity and render state; these carry nothing.
 */
public class EventLivingRenderer extends Event {
    public static class SetupRotations extends EventLivingRenderer {
    }

    public static class PreSetupAnimations extends EventLivingRenderer {
    }

    public static class PostSetupAnimations extends EventLivingRenderer {
    }

    public static class PostRenderModel extends EventLivingRenderer {
    }
}
