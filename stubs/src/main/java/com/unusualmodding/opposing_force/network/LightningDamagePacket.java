// Stand-in for the Opposing Force mod's LightningDamagePacket: only the members this project calls.
package com.unusualmodding.opposing_force.network;

import net.minecraft.world.phys.Vec3;

public class LightningDamagePacket {

    private int targetId;

    private int senderId;

    private float damage;

    private Vec3 knockback;
}
