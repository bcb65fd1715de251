// Stand-in for Minecraft's PlayerTeam: a named team.
package net.minecraft.world.scores;

public class PlayerTeam {
    private final String name;

    public PlayerTeam(Scoreboard scoreboard, String name) { this.name = name; }

    public String m_5758_() { return name; }
}
