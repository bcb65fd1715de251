/*
 * Generates a getter for QuestButton's private quest field and returns the Quest stored on that
 * button.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.quest.Quest;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = QuestButton.class, remap = false)
public interface QuestButtonAccessor {
    @Accessor("quest")
    Quest wellevo$getQuest();
}
