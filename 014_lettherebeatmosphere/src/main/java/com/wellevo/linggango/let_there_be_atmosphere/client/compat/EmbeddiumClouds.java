package com.wellevo.linggango.let_there_be_atmosphere.client.compat;

import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import org.embeddedt.embeddium.api.render.clouds.ModifyCloudRenderingEvent;

/**
 * Pushes the fog system's cloud range into Embeddium's cloud renderer.
 *
 * <p>The range is only applied while the dynamic fog is active and has a positive chunk count;
 * otherwise Embeddium keeps its own cloud render distance.
 */
public final class EmbeddiumClouds {

    private EmbeddiumClouds() {}

    public static void register() {
        ModifyCloudRenderingEvent.BUS.addListener((ModifyCloudRenderingEvent event) -> {
            if (!DynamicFogHandler.active()) return;
            int chunks = DynamicFogHandler.cloudRangeChunks;
            // A zero or negative range means no override, so Embeddium keeps its own cloud
            // distance.
            if (chunks > 0) event.setCloudRenderDistance(chunks);
        });
    }
}
