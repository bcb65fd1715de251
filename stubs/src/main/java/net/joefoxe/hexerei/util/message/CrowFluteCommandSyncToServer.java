// Stand-in for the Hexerei mod's CrowFluteCommandSyncToServer: only the members this project calls.
package net.joefoxe.hexerei.util.message;

import java.util.UUID;

public class CrowFluteCommandSyncToServer {

    UUID entityId;
}
