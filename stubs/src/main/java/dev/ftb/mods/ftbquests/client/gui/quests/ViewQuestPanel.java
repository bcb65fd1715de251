// Stand-in for FTB Quests' ViewQuestPanel: the panel showing one quest and its description pages.
package dev.ftb.mods.ftbquests.client.gui.quests;

import java.util.ArrayList;
import java.util.List;

import com.mojang.datafixers.util.Pair;

import dev.ftb.mods.ftblibrary.ui.BlankPanel;
import dev.ftb.mods.ftblibrary.ui.ModalPanel;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.util.client.ImageComponent;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;

public class ViewQuestPanel extends ModalPanel {
    private final QuestScreen questScreen;
    private final List<Pair<Integer, Integer>> pageIndices = new ArrayList<>();
    private Quest quest;
    private BlankPanel panelText;
    private int currentPage;

    public ViewQuestPanel(QuestScreen questScreen) {
        super(questScreen);
        this.questScreen = questScreen;
        this.panelText = new BlankPanel(this, "TextPanel");
    }

    public Quest getViewedQuest() { return quest; }

    public void setViewedQuest(Quest quest) { this.quest = quest; }

    private int getCurrentPage() { return currentPage; }

    /**
     * Always null here, while FTB Quests finds the image that a description line stands for.
     */
    private ImageComponent findImageComponent(Component component) { return null; }

    public void editDescLine(Widget clickedWidget, int line, boolean context, Object extraData) {
    }

    public void keyReleased(Key key) {
    }

    private void addDescriptionText(boolean canEdit, Component subtitle) {
    }

    @Override
    public void addWidgets() {
    }

    @Override
    public void alignWidgets() {
    }
}
