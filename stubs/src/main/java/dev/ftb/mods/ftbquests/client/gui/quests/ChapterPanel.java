// Stand-in for FTB Quests' ChapterPanel: the chapter sidebar, one button per chapter.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.WidgetLayout;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.quest.Chapter;

import net.minecraft.network.chat.Component;

public class ChapterPanel extends Panel {
    public static final Icon ARROW_COLLAPSED = new Icon();
    public static final Icon ARROW_EXPANDED = new Icon();
    private final QuestScreen questScreen;
    boolean expanded;
    private boolean pinned;

    public ChapterPanel(Panel parent) {
        super(parent);
        this.questScreen = (QuestScreen) parent;
    }

    boolean isPinned() { return pinned; }

    @Override
    public int getX() { return super.getX(); }

    @Override
    public void addWidgets() { questScreen.file.forAllChapters(c -> add(new ChapterButton(this, c))); }

    @Override
    public void alignWidgets() { align(WidgetLayout.VERTICAL); }

    public static class ListButton extends Widget {
        public final ChapterPanel chapterPanel;
        protected final Component title;
        protected final Icon icon;

        public ListButton(ChapterPanel panel, Component title, Icon icon) {
            super(panel);
            this.chapterPanel = panel;
            this.title = title;
            this.icon = icon;
            setHeight(14);
        }

        @Override
        public Component getTitle() { return title; }

        public int getActualWidth(QuestScreen screen) { return screen.getTheme().getStringWidth(title) + 20; }

        public void onClicked(MouseButton button) {
        }
    }

    public static class ChapterButton extends ListButton {
        private final Chapter chapter;

        public ChapterButton(ChapterPanel panel, Chapter chapter) {
            super(panel, chapter.getTitle(), new Icon());
            this.chapter = chapter;
        }
    }
}
