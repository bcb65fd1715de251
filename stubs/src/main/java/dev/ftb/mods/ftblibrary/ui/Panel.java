// Stand-in for FTB Library's Panel: a widget holding widgets, with scrolling.
package dev.ftb.mods.ftblibrary.ui;

import java.util.ArrayList;
import java.util.List;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Returns false without scrolling, unlike FTB Library's Panel, which scrolls its content by the
 * scroll step when the mouse is over it.
 */
public abstract class Panel extends Widget {
    protected final List<Widget> widgets = new ArrayList<>();
    private double scrollX;
    private double scrollY;

    public Panel(Panel parent) { super(parent); }

    public List<Widget> getWidgets() { return widgets; }

    public void add(Widget widget) { widgets.add(widget); }

    public abstract void addWidgets();

    public abstract void alignWidgets();

    public void refreshWidgets() {
        widgets.clear();
        addWidgets();
        alignWidgets();
    }

    public int align(WidgetLayout layout) { return layout.align(this); }

    public double getScrollX() { return scrollX; }

    public double getScrollY() { return scrollY; }

    public void setScrollX(double scroll) { scrollX = scroll; }

    public void setScrollY(double scroll) { scrollY = scroll; }

    public double getScrollStep() { return 20; }

    public int getContentHeight() {
        int max = 0;
        for (Widget w : widgets) max = Math.max(max, w.getPosY() + w.height);
        return max;
    }

    public boolean mouseScrolled(double scroll) { return false; }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        drawBackground(graphics, theme, x, y, w, h);
        for (Widget widget : widgets) drawWidget(graphics, theme, widget, widget.getX(), widget.getY(), widget.width, widget.height);
    }

    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }

    public void drawWidget(GuiGraphics graphics, Theme theme, Widget widget, int x, int y, int w, int h) {
        widget.draw(graphics, theme, x, y, w, h);
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        for (Widget w : widgets) if (w.mousePressed(button)) return true;
        return false;
    }
}
