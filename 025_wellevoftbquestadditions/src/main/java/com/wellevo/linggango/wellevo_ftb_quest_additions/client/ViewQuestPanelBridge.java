/*
 * Declares three methods giving the owning quest screen, the shown quest and a description
 * line-editing call; callers reach them by casting an object that implements this interface.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.client;

import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Quest;

import org.jetbrains.annotations.Nullable;

/** Accessors into ViewQuestPanel internals. */
public interface ViewQuestPanelBridge {

    QuestScreen linggango$getQuestScreen();

    Quest linggango$getQuest();

    /** Line-editing hook of the quest description. */
    void linggango$editDescLine(Widget widget, int line, boolean canEdit, @Nullable Object nibble);
}
