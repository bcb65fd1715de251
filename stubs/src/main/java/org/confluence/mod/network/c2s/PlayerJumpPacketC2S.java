// Stand-in for the Confluence mod's PlayerJumpPacketC2S: a client-to-server packet.
package org.confluence.mod.network.c2s;

public record PlayerJumpPacketC2S(float motionY) {
}
