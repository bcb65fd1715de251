// Stand-in for FTB Quests' ThemeProperty: one value of the quest book theme.
package dev.ftb.mods.ftbquests.quest.theme.property;

import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

public class ThemeProperty<T> {
    private final T value;

    public ThemeProperty(T value) { this.value = value; }

    public T get() { return value; }

    public T get(QuestObjectBase object) { return value; }
}
