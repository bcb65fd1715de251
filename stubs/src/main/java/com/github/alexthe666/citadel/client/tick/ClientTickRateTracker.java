// Stand-in for Citadel's ClientTickRateTracker: one tracker per client.
package com.github.alexthe666.citadel.client.tick;

import java.util.Map;
import java.util.WeakHashMap;

import com.github.alexthe666.citadel.server.tick.TickRateTracker;

import net.minecraft.client.Minecraft;

public class ClientTickRateTracker extends TickRateTracker {
    private static final Map<Minecraft, ClientTickRateTracker> TRACKERS = new WeakHashMap<>();

    public static ClientTickRateTracker getForClient(Minecraft minecraft) { return TRACKERS.computeIfAbsent(minecraft, m -> new ClientTickRateTracker()); }
}
