// Stand-in for the Goety mod's CSetDeltaMovement: a client-to-server packet moving a ridden mob.
package com.Polarice3.Goety.common.network.client;

public class CSetDeltaMovement {
    public int mob;
    public double x;
    public double y;
    public double z;
}
