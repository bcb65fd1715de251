// Stand-in for the Hexerei mod's OwlSyncInvPacket: only the members this project calls.
package net.joefoxe.hexerei.util.message;

public class OwlSyncInvPacket {
}
