// Stand-in for FTB Library's BaseScreen: the root panel of a screen, its modal panels, theme and mouse.
package dev.ftb.mods.ftblibrary.ui;

import java.util.ArrayDeque;
import java.util.Deque;

public abstract class BaseScreen extends Panel {
    private final Deque<ModalPanel> modalPanels = new ArrayDeque<>();
    private final Theme theme = new Theme();
    private int mouseX;
    private int mouseY;

    public BaseScreen() { super(null); }

    public ModalPanel popModalPanel() { return modalPanels.pollFirst(); }

    public Theme getTheme() { return theme; }

    @Override
    public int getMouseX() { return mouseX; }

    @Override
    public int getMouseY() { return mouseY; }

    /** Stand-in control: where the host's mouse is. */
    public void setMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }
}
