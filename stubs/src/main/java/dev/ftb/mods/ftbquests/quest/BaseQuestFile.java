// Stand-in for FTB Quests' BaseQuestFile: the quest objects of one quest book, by id.
package dev.ftb.mods.ftbquests.quest;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public abstract class BaseQuestFile extends QuestObject {
    private final Map<Long, QuestObjectBase> objects = new LinkedHashMap<>();
    private boolean canEdit;

    public BaseQuestFile() { super(1L); }

    /** Adds an object to this file; it is then found by id and knows its file. */
    public void add(QuestObjectBase object) {
        object.questFile = this;
        objects.put(object.id, object);
    }

    public QuestObject get(long id) { return objects.get(id) instanceof QuestObject o ? o : null; }

    public void forAllChapters(Consumer<Chapter> action) {
        for (QuestObjectBase o : objects.values()) if (o instanceof Chapter c) action.accept(c);
    }

    public boolean canEdit() { return canEdit; }

    public void setCanEdit(boolean canEdit) { this.canEdit = canEdit; }

    public abstract boolean isServerSide();
}
