// Stand-in for the Hexerei mod's CrowFluteClearCrowListToServer: only the members this project calls.
package net.joefoxe.hexerei.util.message;

import java.util.UUID;

public class CrowFluteClearCrowListToServer {

    UUID entityId;
}
