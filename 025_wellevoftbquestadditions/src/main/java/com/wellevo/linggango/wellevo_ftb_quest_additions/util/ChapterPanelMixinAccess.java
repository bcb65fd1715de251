package com.wellevo.linggango.wellevo_ftb_quest_additions.util;

import dev.ftb.mods.ftbquests.quest.Chapter;

/**
 * Interface for accessing ChapterPanel hierarchy methods from mixins.
 */
public interface ChapterPanelMixinAccess {

	/**
	 * The wellevo$ prefix keeps these from clashing with the target class's own members.
	 */
	boolean wellevo$hasChildChapters(Chapter chapter);

	int wellevo$getNestingDepth(Chapter chapter);

	boolean wellevo$shouldShowChapter(Chapter chapter);

	String wellevo$getSearchQuery();
}
