// Stand-in for FTB Quests' Quest: a quest on a chapter's map, with its description lines.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class Quest extends QuestObject {
    private final Chapter chapter;
    private final List<Component> description = new ArrayList<>();
    private double x;
    private double y;

    public Quest(long id, Chapter chapter) {
        super(id);
        this.chapter = chapter;
    }

    public Chapter getChapter() { return chapter; }

    public List<Component> getDescription() { return description; }

    public double getX() { return x; }

    public double getY() { return y; }

    public String getShape() { return ""; }

    public boolean isVisible(TeamData data) { return true; }
}
