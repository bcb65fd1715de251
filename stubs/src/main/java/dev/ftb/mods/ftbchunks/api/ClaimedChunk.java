// Stand-in for the FTB Chunks mod's ClaimedChunk: a claimed chunk and its team's settings.
package dev.ftb.mods.ftbchunks.api;

public class ClaimedChunk {
    private final TeamData teamData;

    public ClaimedChunk(boolean allowMobGriefing) { this.teamData = new TeamData(allowMobGriefing); }

    public TeamData getTeamData() { return teamData; }

    public record TeamData(boolean allowMobGriefing) {
    }
}
