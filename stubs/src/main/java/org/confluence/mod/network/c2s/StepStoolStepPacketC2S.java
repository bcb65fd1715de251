// Stand-in for the Confluence mod's StepStoolStepPacketC2S: a client-to-server packet.
package org.confluence.mod.network.c2s;

public record StepStoolStepPacketC2S(int slot, int step, boolean increase) {
}
