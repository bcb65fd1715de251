// Stand-in for the Hexerei mod's BroomSyncPacket: only the members this project calls.
package net.joefoxe.hexerei.util.message;

public class BroomSyncPacket {
}
