// Stand-in for Minecraft's AbstractClientPlayer: only the members this project calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.tags.FluidTags;

import net.minecraft.world.entity.player.Player;

import net.minecraft.world.phys.AABB;

public abstract class AbstractClientPlayer extends Player {
    /**
     * Takes a plain name where Minecraft's constructor takes the player's GameProfile.
     */
    protected AbstractClientPlayer(ClientLevel level, String name) { super(level, name); }
    public double distanceToSqr(LocalPlayer localPlayer) { return m_20280_(localPlayer); }
    public int getId() { return m_19879_(); }
    public boolean isInWater() { return m_20069_(); }
    public boolean isUnderWater() { return m_5842_(); }
    public boolean isSpectator() { return m_5833_(); }
    public boolean isInvisible() { return m_20145_(); }
    public AABB getBoundingBox() { return m_20191_(); }

    /** isUnderWater: the eyes are in water. */
    public boolean m_5842_() { return m_204029_(FluidTags.f_13131_); }
}
