// Stand-in for the Confluence mod's SpeedBootsNBTPacketC2S: a client-to-server packet.
package org.confluence.mod.network.c2s;

public record SpeedBootsNBTPacketC2S(int slot, int value) {
}
