/*
 * Exposes private QuestScreen fields as getters, so the panel mixin can read the canvas size and
 * the held mouse button.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = QuestScreen.class, remap = false)
public interface QuestScreenAccessor {

	@Accessor("selectedChapter")
	Chapter wellevo$getSelectedChapter();

	@Accessor("file")
	ClientQuestFile wellevo$getFile();

	@Accessor("chapterPanel")
	ChapterPanel wellevo$getChapterPanel();

	@Accessor("scrollWidth")
	double wellevo$getScrollWidth();

	@Accessor("scrollHeight")
	double wellevo$getScrollHeight();

	/**
	 * Non-null while the map is held; a running pan is then cancelled, and smooth drag only ends
	 * once this is null and the target is reached.
	 */
	@Accessor("grabbed")
	MouseButton wellevo$getGrabbed();
}
