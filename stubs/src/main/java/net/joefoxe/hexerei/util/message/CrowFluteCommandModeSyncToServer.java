// Stand-in for the Hexerei mod's CrowFluteCommandModeSyncToServer: only the members this project calls.
package net.joefoxe.hexerei.util.message;

import java.util.UUID;

public class CrowFluteCommandModeSyncToServer {

    UUID entityId;
}
