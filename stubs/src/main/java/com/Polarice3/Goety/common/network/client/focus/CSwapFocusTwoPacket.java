// Stand-in for the Goety mod's CSwapFocusTwoPacket: only the members this project calls.
package com.Polarice3.Goety.common.network.client.focus;

public class CSwapFocusTwoPacket {
}
