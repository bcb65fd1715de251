// Stand-in for FTB Library's TextBox: a one-line text input.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.input.Key;

import net.minecraft.client.gui.GuiGraphics;

public class TextBox extends Widget {
    public String ghostText = "";
    public Color4I textColor = Color4I.EMPTY;
    private String text = "";
    private boolean focused;
    private int cursor;

    public TextBox(Panel parent) { super(parent); }

    public String getText() { return text; }

    public void setText(String text, boolean triggerChange) {
        this.text = text;
        if (triggerChange) onTextChanged();
    }

    public void setText(String text) { setText(text, true); }

    public void onTextChanged() {
    }

    public void onEnterPressed() {
    }

    /** Enter (GLFW 257) submits the text. */
    public boolean keyPressed(Key key) {
        // Enter fires here whether or not the box is focused, and no other key is handled; FTB
        // Library's TextBox acts on keys only while focused and also handles typing, deletion and
        // cursor keys.
        if (key.is(257)) {
            onEnterPressed();
            return true;
        }
        return false;
    }

    public boolean isFocused() { return focused; }

    public void setFocused(boolean focused) { this.focused = focused; }

    public void setCursorPosition(int pos) { cursor = pos; }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) { drawTextBox(graphics, theme, x, y, w, h); }

    public void drawTextBox(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }
}
