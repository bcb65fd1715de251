/*
 * Runs MixinViewQuestPanel's description handler over a quest whose description uses markup lines,
 * checks which widget each line becomes, and tests the shift-held key that toggles centering. The
 * fields the handler reads are set on the view by reflection. layout() replays the cancelled
 * addDescriptionText hook and then the alignment hook, and drops spacers so each remaining widget
 * lines up with one description line. The key handler writes QuestDescHelper's static centering
 * and hover state and layout reads it back, so finally clears that state for other tests.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.mojang.datafixers.util.Pair;
import com.wellevo.linggango.wellevo_ftb_quest_additions.client.QuestDescHelper;

import dev.ftb.mods.ftblibrary.ui.BlankPanel;
import dev.ftb.mods.ftblibrary.ui.VerticalSpaceWidget;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Quest;
import example.Handlers;
import example.Host;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

class MixinViewQuestPanelTest {
    private final QuestScreen screen = new QuestScreen(new ClientQuestFile());
    private final BlankPanel panelText = new BlankPanel(screen, "TextPanel");
    private final Quest quest = new Quest(7L, null);
    /**
     * editDescLine does nothing here, so clicks never open an editor.
     */
    private final MixinViewQuestPanel view = new MixinViewQuestPanel() {
        @Override
        public void editDescLine(Widget clickedWidget, int line, boolean context, Object extraData) {
        }
    };

    private void set(String field, Object value) throws Exception {
        Field f = MixinViewQuestPanel.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(view, value);
    }

    /** addWidgets as the applied view runs it: the description, then panelText aligned. */
    private List<Widget> layout() {
        // The panel is emptied first because the handler only adds widgets, and each layout has to
        // start clean.
        panelText.getWidgets().clear();
        CallbackInfo ci = new CallbackInfo("addDescriptionText", true);
        Handlers.call(MixinViewQuestPanel.class, view, "onAddDescriptionText", false, Component.m_237119_(), ci);
        // The handler cancels the original method, so only its own widgets end up in panelText.
        assertTrue(ci.isCancelled());
        Handlers.call(MixinViewQuestPanel.class, view, "linggango$onAlignBlankPanel", panelText, null);
        // Removing VerticalSpaceWidget entries leaves one widget per description line, so index i
        // is line i.
        return panelText.getWidgets().stream().filter(w -> !(w instanceof VerticalSpaceWidget)).toList();
    }

    private static boolean centered(Widget field) throws Exception {
        Field f = QuestDescHelper.QuestDescTextField.class.getDeclaredField("center");
        f.setAccessible(true);
        return f.getBoolean(field);
    }

    @Test
    void markupBecomesItsWidgetsAndShiftOTogglesTheHoveredLineThenTheWholeQuest() throws Exception {
        Host.get();
        panelText.setPosAndSize(0, 0, 200, 0);
        set("questScreen", screen);
        set("quest", quest);
        set("panelText", panelText);
        set("pageIndices", List.of(Pair.of(0, 99)));
        // The ten lines map, in order, to: heading, plain text, callout, two list items (the
        // second indented and numbered), blockquote, rule, centered text, spoiler, and text with
        // an inline code span.
        for (String line : List.of("# Title", "Plain text", "[!tip] Be careful", "- one", "  2. two", "> quoted", "---",
                "[center]Centered", "[spoiler]secret", "use `code` here")) {
            quest.getDescription().add(Component.m_237113_(line));
        }
        try {
            List<Widget> widgets = layout();
            assertEquals(List.of("HeadingPanel", "QuestDescTextField", "CalloutPanel", "ListItemPanel", "ListItemPanel",
                    "BlockquotePanel", "HRuleWidget", "QuestDescTextField", "SpoilerPanel", "QuestDescTextField"),
                    widgets.stream().map(w -> w.getClass().getSimpleName()).toList());
            assertTrue(QuestDescHelper.isTextWidget(widgets.get(0)));
            assertFalse(centered(widgets.get(1)));
            assertTrue(centered(widgets.get(7)));
            // The single backtick span in the last line yields exactly one code box.
            assertEquals(1, QuestDescHelper.precomputeCodeBoxes(Host.get().client().f_91062_,
                    ((QuestDescHelper.QuestDescTextField) widgets.get(9)).getText()).size());

            // Drawing with the mouse inside the plain line is what records the hovered line that
            // the key handler later reads.
            Widget plain = widgets.get(1);
            screen.setMouse(plain.getX() + 1, plain.getY() + 1);
            plain.draw(new GuiGraphics(), screen.getTheme(), plain.getX(), plain.getY(), plain.width, plain.height);
            Screen.setShiftDown(true);
            CallbackInfo key = new CallbackInfo("keyReleased", true);
            // Without the applied mixin `this` is no Panel, so the closing refreshWidgets() cannot run here.
            assertThrows(ClassCastException.class, () -> Handlers.call(MixinViewQuestPanel.class, view, "onKeyReleased", new Key(79, 0, 0), key));
            // After the toggle, only the hovered line (index 1) is centered, and the code line
            // (index 9) is not.
            widgets = layout();
            assertTrue(centered(widgets.get(1)));
            assertFalse(centered(widgets.get(9)));

            // With the mouse off every line, the same key toggles the whole quest, so index 9 is
            // now centered as well.
            screen.setMouse(-100, -100);
            assertThrows(ClassCastException.class, () -> Handlers.call(MixinViewQuestPanel.class, view, "onKeyReleased", new Key(79, 0, 0), key));
            widgets = layout();
            assertTrue(centered(widgets.get(9)));
        } finally {
            Screen.setShiftDown(false);
            QuestDescHelper.forceCentered.clear();
            QuestDescHelper.centeredLines.clear();
            QuestDescHelper.hoveredLineIndex = -1;
            QuestDescHelper.hoveredQuestId = -1;
        }
    }
}
