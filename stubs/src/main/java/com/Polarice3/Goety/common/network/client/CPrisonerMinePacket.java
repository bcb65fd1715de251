// Stand-in for the Goety mod's CPrisonerMinePacket: a client-to-server packet naming a mob.
package com.Polarice3.Goety.common.network.client;

public class CPrisonerMinePacket {
    public int mob;
}
