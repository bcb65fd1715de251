/*
 * Generates a getter for the private chapter field of ChapterPanel.ChapterButton, so other mixins
 * can tell which chapter a sidebar button stands for.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.quest.Chapter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ChapterPanel.ChapterButton.class, remap = false)
public interface ChapterButtonAccessor {
    @Accessor("chapter")
    Chapter wellevo$getChapter();
}
