// Stand-in for Minecraft's Scoreboard: teams and which names are on them.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam m_83492_(String name) { return teams.computeIfAbsent(name, n -> new PlayerTeam(this, n)); }

    public PlayerTeam m_83489_(String name) { return teams.get(name); }

    public boolean m_6546_(String player, PlayerTeam team) {
        teamsByPlayer.put(player, team);
        // Always true here, where the game returns whether the name was new to the team's member
        // set.
        return true;
    }

    public PlayerTeam m_83500_(String player) { return teamsByPlayer.get(player); }

    public void m_6519_(String player, PlayerTeam team) {
        if (teamsByPlayer.get(player) != team) throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.m_5758_() + "'.");
        teamsByPlayer.remove(player);
    }
}
