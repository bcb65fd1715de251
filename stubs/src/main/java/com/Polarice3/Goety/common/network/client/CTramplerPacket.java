// Stand-in for the Goety mod's CTramplerPacket: a client-to-server packet naming a mob.
package com.Polarice3.Goety.common.network.client;

public class CTramplerPacket {
    public int mob;
}
