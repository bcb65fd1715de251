// Stand-in for the Confluence mod's GravitationPacketC2S: a client-to-server packet.
package org.confluence.mod.network.c2s;

public record GravitationPacketC2S(boolean enable) {
}
