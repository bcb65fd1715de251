// Stand-in for Citadel's TickRateModifier: ticked by the tracker, removed when it asks to be.
package com.github.alexthe666.citadel.server.tick.modifier;

public class TickRateModifier {
    public void masterTick() {
    }

    public boolean doRemove() { return false; }
}
