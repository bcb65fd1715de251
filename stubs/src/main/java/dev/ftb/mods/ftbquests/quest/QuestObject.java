// Stand-in for FTB Quests' QuestObject: a quest file object that can be completed.
package dev.ftb.mods.ftbquests.quest;

public abstract class QuestObject extends QuestObjectBase {
    public QuestObject(long id) { super(id); }
}
