// Stand-in for the Hexerei mod's CrowSyncCommandToServer: only the members this project calls.
package net.joefoxe.hexerei.util.message;

public class CrowSyncCommandToServer {

    int sourceId;
}
