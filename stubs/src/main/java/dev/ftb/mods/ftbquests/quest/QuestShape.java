// Stand-in for FTB Quests' QuestShape: a quest button's outline and background, by shape id.
package dev.ftb.mods.ftbquests.quest;

import java.util.HashMap;
import java.util.Map;

import dev.ftb.mods.ftblibrary.icon.Icon;

public class QuestShape {
    private static final Map<String, QuestShape> SHAPES = new HashMap<>();
    private final Icon outline = new Icon();
    private final Icon background = new Icon();

    public static QuestShape get(String id) { return SHAPES.computeIfAbsent(id, k -> new QuestShape()); }

    public boolean shouldDraw() { return true; }

    public Icon getOutline() { return outline; }

    public Icon getBackground() { return background; }
}
