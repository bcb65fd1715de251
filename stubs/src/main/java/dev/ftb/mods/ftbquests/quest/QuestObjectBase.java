// Stand-in for FTB Quests' QuestObjectBase: an object of a quest file, known by its id.
package dev.ftb.mods.ftbquests.quest;

import java.util.Optional;

import net.minecraft.network.chat.Component;

public abstract class QuestObjectBase {
    public final long id;
    BaseQuestFile questFile;

    public QuestObjectBase(long id) { this.id = id; }

    /** The file the object was added to. */
    public BaseQuestFile getQuestFile() { return questFile; }

    public Component getTitle() { return Component.m_237119_(); }

    /** An id as its 16-digit hex code. */
    public static String getCodeString(long id) { return String.format("%016X", id); }

    /** A hex code as an id; empty when the text is no hex number. */
    public static Optional<Long> parseHexId(String text) {
        try {
            return text == null || text.isEmpty() ? Optional.empty() : Optional.of(Long.parseUnsignedLong(text, 16));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }
}
