// Stand-in for FTB Quests' QuestButton: a quest's button on the map.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbquests.quest.Quest;

public class QuestButton extends Widget {
    protected final QuestScreen questScreen;
    final Quest quest;

    public QuestButton(QuestPanel panel, Quest quest) {
        super(panel);
        this.questScreen = (QuestScreen) panel.getScreen();
        this.quest = quest;
    }
}
