// Stand-in for FTB Library's Widget: a box inside a panel, with the mouse and drawing hooks.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Widget {
    public final Panel parent;
    private int posX;
    private int posY;
    public int width;
    public int height;

    public Widget(Panel parent) { this.parent = parent; }

    public int getPosX() { return posX; }

    public int getPosY() { return posY; }

    /** On-screen x: the parent's x plus this widget's offset, less the parent's scroll. */
    public int getX() { return parent == null ? posX : parent.getX() + posX - (int) parent.getScrollX(); }

    public int getY() { return parent == null ? posY : parent.getY() + posY - (int) parent.getScrollY(); }

    public void setX(int x) { posX = x; }

    public void setY(int y) { posY = y; }

    public void setWidth(int w) { width = w; }

    public void setHeight(int h) { height = h; }

    public Widget setSize(int w, int h) {
        setWidth(w);
        setHeight(h);
        return this;
    }

    public Widget setPosAndSize(int x, int y, int w, int h) {
        setX(x);
        setY(y);
        return setSize(w, h);
    }

    public Component getTitle() { return Component.m_237119_(); }

    public BaseScreen getScreen() { return parent == null ? (BaseScreen) this : parent.getScreen(); }

    public int getMouseX() { return getScreen().getMouseX(); }

    public int getMouseY() { return getScreen().getMouseY(); }

    public boolean isMouseOver() {
        int mx = getMouseX();
        int my = getMouseY();
        return mx >= getX() && my >= getY() && mx < getX() + width && my < getY() + height;
    }

    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }

    public boolean mousePressed(MouseButton button) { return false; }

    /**
     * Plays no sound, unlike FTB Library's Widget, which plays the button click sound.
     */
    public void playClickSound() {
    }
}
