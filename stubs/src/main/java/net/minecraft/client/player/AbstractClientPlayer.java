// Stand-in for Minecraft's AbstractClientPlayer: only the members this project calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

import net.minecraft.world.entity.player.Player;

import net.minecraft.world.phys.AABB;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, String name) { super(level, name); }
    public double distanceToSqr(LocalPlayer localPlayer) { return 0.0; }
    public int getId() { return 0; }
    public boolean isInWater() { return false; }
    public boolean isUnderWater() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isInvisible() { return false; }
    public AABB getBoundingBox() { return null; }
}
