// Stand-in for the Hexerei mod's EntitySyncAdditionalDataPacket: only the members this project calls.
package net.joefoxe.hexerei.util.message;

public class EntitySyncAdditionalDataPacket {
}
