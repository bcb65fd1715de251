package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Gives access to ChapterPanel's questScreen so buttons can reach the selected chapter and the
 * quest file.
 */
@Mixin(value = ChapterPanel.class, remap = false)
public interface ChapterPanelAccessor {
    @Accessor("questScreen")
    QuestScreen wellevo$getQuestScreen();
}
