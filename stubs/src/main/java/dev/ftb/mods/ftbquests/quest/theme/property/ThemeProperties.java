// Stand-in for FTB Quests' ThemeProperties: the theme values this project reads.
package dev.ftb.mods.ftbquests.quest.theme.property;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;

/**
 * The values here are fixed, while FTB Quests reads them from the loaded theme.
 */
public class ThemeProperties {
    public static final ThemeProperty<Color4I> WIDGET_BORDER = new ThemeProperty<>(Color4I.GRAY);
    public static final ThemeProperty<Color4I> SELECTED_HILITE_1 = new ThemeProperty<>(Color4I.WHITE);
    public static final ThemeProperty<Color4I> SELECTED_HILITE_2 = new ThemeProperty<>(Color4I.GRAY);
    public static final ThemeProperty<Double> QUEST_SPACING = new ThemeProperty<>(4.0);
    public static final ThemeProperty<Icon> CLOSE_ICON = new ThemeProperty<>(new Icon());
    public static final ThemeProperty<Icon> ALERT_ICON = new ThemeProperty<>(new Icon());
}
