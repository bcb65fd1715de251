/*
 * Builds one EventListenerProbe per EventLivingRenderer event and reports whether each event has
 * listeners on MinecraftForge.EVENT_BUS. An answer is true whenever its probe could not resolve
 * the listener list.
 */
package com.wellevo.lightercitadel.runtime;

import com.github.alexthe666.citadel.client.event.EventLivingRenderer;

/**
 * Listener probes for Citadel's {@code EventLivingRenderer.*} events.
 */
public final class CitadelRendererEvents {

    /**
     * Built during class initialization, which also triggers EventListenerProbe's one-time bus-id
     * lookup before the first probe is made.
     */
    private static final EventListenerProbe SETUP_ROTATIONS    = EventListenerProbe.of(EventLivingRenderer.SetupRotations.class);
    private static final EventListenerProbe PRE_SETUP_ANIMATIONS  = EventListenerProbe.of(EventLivingRenderer.PreSetupAnimations.class);
    private static final EventListenerProbe POST_SETUP_ANIMATIONS = EventListenerProbe.of(EventLivingRenderer.PostSetupAnimations.class);
    private static final EventListenerProbe POST_RENDER_MODEL     = EventListenerProbe.of(EventLivingRenderer.PostRenderModel.class);

    private CitadelRendererEvents() {}

    /**
     * Each call queries the ListenerList again; this class caches no answers.
     */
    public static boolean wantsSetupRotations() { return SETUP_ROTATIONS.hasListeners(); }
    public static boolean wantsPreSetupAnimations() { return PRE_SETUP_ANIMATIONS.hasListeners(); }
    public static boolean wantsPostSetupAnimations() { return POST_SETUP_ANIMATIONS.hasListeners(); }
    public static boolean wantsPostRenderModel() { return POST_RENDER_MODEL.hasListeners(); }
}
