// Stand-in for the Hexerei mod's TESyncPacket: only the members this project calls.
package net.joefoxe.hexerei.util.message;

public class TESyncPacket {
}
