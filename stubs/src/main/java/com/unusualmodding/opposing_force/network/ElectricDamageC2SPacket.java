// Stand-in for the Opposing Force mod's ElectricDamageC2SPacket: only the members this project calls.
package com.unusualmodding.opposing_force.network;

import net.minecraft.world.phys.Vec3;

public class ElectricDamageC2SPacket {

    private int targetId;

    private int senderId;

    private float damage;

    private Vec3 knockback;
}
