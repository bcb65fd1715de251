// Stand-in for the Hexerei mod's EntitySyncPacket: only the members this project calls.
package net.joefoxe.hexerei.util.message;

public class EntitySyncPacket {
}
