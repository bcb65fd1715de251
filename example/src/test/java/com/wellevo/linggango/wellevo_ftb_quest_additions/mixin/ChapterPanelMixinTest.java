package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.wellevo.linggango.wellevo_ftb_quest_additions.config.Config;
import com.wellevo.linggango.wellevo_ftb_quest_additions.util.ChapterAccess;

import dev.ftb.mods.ftblibrary.ui.BlankPanel;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import example.Handlers;
import example.Host;
import net.minecraft.network.chat.Component;

class ChapterPanelMixinTest {
    /**
     * Every Node shares this one group.
     */
    private static final ChapterGroup GROUP = new ChapterGroup(1L, true);

    /** A chapter with the accessors ChapterMixin adds. */
    static class Node extends Chapter implements ChapterAccess {
        final String title;
        final Node parent;
        boolean expanded;

        /**
         * Each quest id is id * 10 plus its position, so Node 2's two quests get ids 20 and 21,
         * each titled with its given string.
         */
        Node(long id, String title, Node parent, String... quests) {
            super(id, GROUP);
            this.title = title;
            this.parent = parent;
            // getQuests().size() is read before each add, so the positions run 0, 1 and so on.
            for (String q : quests) getQuests().add(new Quest(id * 10 + getQuests().size(), this) {
                @Override
                public Component getTitle() { return Component.m_237113_(q); }
            });
        }

        @Override
        public Component getTitle() { return Component.m_237113_(title); }

        /**
         * An id of 0 stands for "no parent".
         */
        @Override
        public long wellevo$getParentChapterId() { return parent == null ? 0L : parent.id; }

        @Override
        public void wellevo$setParentChapterId(long id) { throw new UnsupportedOperationException(); }

        @Override
        public boolean wellevo$areChildrenExpanded() { return expanded; }

        @Override
        public void wellevo$setChildrenExpanded(boolean expanded) { this.expanded = expanded; }

        @Override
        public Chapter wellevo$getParentChapter() { return parent; }

        @Override
        public String wellevo$getCompletedTitle() { return ""; }
    }

    /**
     * Row exposes its chapter through the accessor the sidebar hook reads.
     */
    static class Row extends ChapterPanel.ChapterButton implements ChapterButtonAccessor {
        private final Chapter chapter;

        Row(ChapterPanel panel, Chapter chapter) {
            super(panel, chapter);
            this.chapter = chapter;
        }

        @Override
        public Chapter wellevo$getChapter() { return chapter; }
    }

    /**
     * Only the selected chapter and the file come from the real screen; the other accessors return
     * null or zero.
     */
    static class Book extends QuestScreen implements QuestScreenAccessor {
        private final ClientQuestFile book;

        Book(ClientQuestFile book) {
            super(book);
            this.book = book;
        }

        @Override
        public Chapter wellevo$getSelectedChapter() { return getSelectedChapter(); }

        @Override
        public ClientQuestFile wellevo$getFile() { return book; }

        @Override
        public ChapterPanel wellevo$getChapterPanel() { return null; }

        @Override
        public double wellevo$getScrollWidth() { return 0; }

        @Override
        public double wellevo$getScrollHeight() { return 0; }

        @Override
        public MouseButton wellevo$getGrabbed() { return null; }
    }

    /** The sidebar as the applied mixin runs it: the chapter rows added between the HEAD and RETURN hooks. */
    static class Sidebar extends ChapterPanelMixin {
        private final Book book;
        private final ChapterPanel rows;

        /**
         * rows is a separate ChapterPanel that serves only as the owner each Row is built with.
         */
        Sidebar(Book book) {
            super(book);
            this.book = book;
            this.rows = new ChapterPanel(book);
        }

        @Override
        boolean isPinned() { return true; }

        @Override
        public void addWidgets() {
            // The order of HEAD hook, then rows, then RETURN hook mirrors where the applied
            // injections run inside addWidgets.
            Handlers.call(ChapterPanelMixin.class, this, "onAddWidgetsHead", new CallbackInfo("addWidgets", true));
            book.wellevo$getFile().forAllChapters(c -> add(new Row(rows, c)));
            Handlers.call(ChapterPanelMixin.class, this, "onAddWidgets", new CallbackInfo("addWidgets", true));
        }

        @Override
        public void alignWidgets() { Handlers.call(ChapterPanelMixin.class, this, "onAlignWidgets", new CallbackInfo("alignWidgets", true)); }

        /**
         * Only Row widgets are listed, so the search box and any spacer panels are left out.
         */
        List<String> shown() { return widgets.stream().filter(Row.class::isInstance).map(w -> w.getTitle().getString()).toList(); }

        /**
         * The search box is the first TextBox; orElseThrow fails the test if the hooks never added
         * one.
         */
        TextBox searchBox() { return (TextBox) widgets.stream().filter(TextBox.class::isInstance).findFirst().orElseThrow(); }
    }

    @Test
    void sidebarShowsTheTreeFiltersBySearchAndEnterStepsThroughMatchingQuests() throws Exception {
        Host.get();
        ClientQuestFile file = new ClientQuestFile();
        Node start = new Node(1, "Getting Started", null, "Punch wood");
        Node iron = new Node(2, "Iron Age", null, "Smelt iron", "Iron pickaxe");
        Node tools = new Node(3, "Tools", start, "Craft a pickaxe");
        Node nether = new Node(4, "Nether", null, "Enter the nether");
        for (Chapter c : List.of(start, iron, tools, nether)) file.add(c);
        Book book = new Book(file);
        book.setSize(200, 100);
        Sidebar sidebar = new Sidebar(book);
        // The mixin's own questScreen field is filled by reflection so the hooks can reach the
        // book.
        Field questScreen = ChapterPanelMixin.class.getDeclaredField("questScreen");
        questScreen.setAccessible(true);
        questScreen.set(sidebar, book);

        sidebar.refreshWidgets();
        // Tools stays hidden under its collapsed parent, and the top-level chapters keep the
        // file's order.
        assertEquals(List.of("Getting Started", "Iron Age", "Nether"), sidebar.shown());
        start.expanded = true;
        sidebar.refreshWidgets();
        // Once its parent is expanded, Tools is listed right after Getting Started.
        assertEquals(List.of("Getting Started", "Tools", "Iron Age", "Nether"), sidebar.shown());

        // "pickaxe" matches "Iron pickaxe" and "Craft a pickaxe". Getting Started stays as the
        // ancestor of Tools even though "Punch wood" does not match, and Nether drops out.
        sidebar.searchBox().setText("pickaxe");
        assertEquals(List.of("Getting Started", "Tools", "Iron Age"), sidebar.shown());
        // The first press selects Iron Age and the second selects Tools, so stepping does not
        // follow the displayed row order.
        sidebar.searchBox().keyPressed(new Key(257, 0, 0));
        assertSame(iron, book.getSelectedChapter());
        sidebar.searchBox().keyPressed(new Key(257, 0, 0));
        assertSame(tools, book.getSelectedChapter());
        sidebar.searchBox().setText("");

        // The alignment setting is static shared config, so it is restored in finally.
        Config.SEARCH_BAR_ALIGNMENT.set("bottom");
        try {
            // Aligning twice must give the same content height and exactly one BlankPanel, so a
            // repeated alignment adds no extra spacer.
            sidebar.alignWidgets();
            int height = sidebar.getContentHeight();
            sidebar.alignWidgets();
            assertEquals(height, sidebar.getContentHeight());
            assertEquals(1, sidebar.getWidgets().stream().filter(BlankPanel.class::isInstance).count());
        } finally {
            Config.SEARCH_BAR_ALIGNMENT.set("top");
        }

        // A chapter stored as its own parent, and a search that matches nothing.
        file.add(new Node(5, "Loop", null) {
            @Override
            public Chapter wellevo$getParentChapter() { return this; }
        });
        // Nothing matches "obsidian", so no rows appear, including the node whose parent chain
        // points back to itself.
        sidebar.searchBox().setText("obsidian");
        assertEquals(List.of(), sidebar.shown());
    }
}
