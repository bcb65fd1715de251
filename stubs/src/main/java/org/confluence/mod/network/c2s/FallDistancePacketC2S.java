// Stand-in for the Confluence mod's FallDistancePacketC2S: a client-to-server packet.
package org.confluence.mod.network.c2s;

public record FallDistancePacketC2S(float distance) {
}
