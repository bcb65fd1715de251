// Stand-in for FTB Library's WidgetLayout: how a panel places its widgets.
package dev.ftb.mods.ftblibrary.ui;

public interface WidgetLayout {
    /** Places the panel's widgets and returns the height they take. */
    int align(Panel panel);

    WidgetLayout VERTICAL = panel -> {
        int y = 0;
        for (Widget w : panel.getWidgets()) {
            w.setY(y);
            y += w.height;
        }
        return y;
    };
}
