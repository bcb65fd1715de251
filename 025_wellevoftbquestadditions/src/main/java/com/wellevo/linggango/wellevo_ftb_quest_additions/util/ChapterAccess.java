/*
 * Declares accessors for a chapter's parent link, a flag for whether its children are expanded,
 * and a completed title; the parent chapter getter may return null.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.util;

import dev.ftb.mods.ftbquests.quest.Chapter;

import org.jetbrains.annotations.Nullable;

/**
 * Interface for accessing parent/child chapter relationships.
 */
public interface ChapterAccess {
	long wellevo$getParentChapterId();

	void wellevo$setParentChapterId(long id);

	boolean wellevo$areChildrenExpanded();

	void wellevo$setChildrenExpanded(boolean expanded);

	@Nullable
	Chapter wellevo$getParentChapter();

	String wellevo$getCompletedTitle();
}
