// Stand-in for the Goety mod's CThrowBrewKeyPacket: only the members this project calls.
package com.Polarice3.Goety.common.network.client.brew;

public class CThrowBrewKeyPacket {
}
