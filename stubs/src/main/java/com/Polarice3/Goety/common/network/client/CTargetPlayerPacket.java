// Stand-in for the Goety mod's CTargetPlayerPacket: only the members this project calls.
package com.Polarice3.Goety.common.network.client;

public class CTargetPlayerPacket {

    private int aggressor;
}
