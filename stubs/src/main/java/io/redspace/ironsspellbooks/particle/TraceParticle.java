// Stand-in for the Iron's Spellbooks mod's TraceParticle.
package io.redspace.ironsspellbooks.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TextureSheetParticle;

public class TraceParticle extends TextureSheetParticle {
    public TraceParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }
}
