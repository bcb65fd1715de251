// Stand-in for FTB Quests' QuestProgressEventData: a team's progress change on one object.
package dev.ftb.mods.ftbquests.events;

import dev.ftb.mods.ftbquests.quest.TeamData;

public class QuestProgressEventData<T> {
    private final TeamData teamData;
    private final T object;

    public QuestProgressEventData(TeamData teamData, T object) {
        this.teamData = teamData;
        this.object = object;
    }

    public TeamData getTeamData() { return teamData; }

    public T getObject() { return object; }
}
