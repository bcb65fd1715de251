// Stand-in for FTB Quests' ChapterGroup: a group of chapters in the sidebar.
package dev.ftb.mods.ftbquests.quest;

public class ChapterGroup extends QuestObject {
    private final boolean defaultGroup;

    public ChapterGroup(long id, boolean defaultGroup) {
        super(id);
        this.defaultGroup = defaultGroup;
    }

    public boolean isDefaultGroup() { return defaultGroup; }
}
