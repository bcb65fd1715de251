// Stand-in for FTB Quests' QuestScreen: the quest book screen with its sidebar, map and quest view.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.theme.property.ThemeProperties;

import net.minecraft.client.gui.GuiGraphics;

public class QuestScreen extends BaseScreen {
    final ClientQuestFile file;
    Chapter selectedChapter;
    int zoom = 16;
    MouseButton grabbed;
    double scrollWidth;
    double scrollHeight;
    final ChapterPanel chapterPanel;
    public final QuestPanel questPanel;
    public final ViewQuestPanel viewQuestPanel;

    public QuestScreen(ClientQuestFile file) {
        this.file = file;
        chapterPanel = new ChapterPanel(this);
        questPanel = new QuestPanel(this);
        viewQuestPanel = new ViewQuestPanel(this);
    }

    /**
     * Only stores the chapter, while FTB Quests' screen also refreshes and rescrolls the map for
     * the new chapter.
     */
    public void selectChapter(Chapter chapter) { selectedChapter = chapter; }

    public Chapter getSelectedChapter() { return selectedChapter; }

    public void viewQuest(Quest quest) { viewQuestPanel.setViewedQuest(quest); }

    public void closeQuest() { viewQuestPanel.setViewedQuest(null); }

    public Quest getViewedQuest() { return viewQuestPanel.getViewedQuest(); }

    public boolean isViewingQuest() { return getViewedQuest() != null; }

    /** One wheel step changes the zoom by 4, within 4 to 28. */
    public void addZoom(double up) { zoom = (int) Math.max(4, Math.min(28, zoom + up * 4)); }

    public double getQuestButtonSize() { return zoom * 3D / 2D; }

    public double getQuestButtonSpacing() { return zoom * ThemeProperties.QUEST_SPACING.get(selectedChapter) / 4D; }

    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }

    @Override
    public void addWidgets() {
        add(chapterPanel);
        add(questPanel);
    }

    @Override
    public void alignWidgets() {
    }
}
