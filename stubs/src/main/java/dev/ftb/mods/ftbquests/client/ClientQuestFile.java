// Stand-in for FTB Quests' ClientQuestFile: the client's copy of the quest book and its own team's data.
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

public class ClientQuestFile extends BaseQuestFile {
    public static ClientQuestFile INSTANCE;
    public TeamData selfTeamData;

    @Override
    public boolean isServerSide() { return false; }
}
