// Stand-in for Minecraft's EditBox: its text, max length and text colour.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_94144_(String text) { value = text.length() > maxLength ? text.substring(0, maxLength) : text; }

    public String m_94155_() { return value; }

    public void m_94199_(int length) { maxLength = length; }

    public void m_94202_(int color) { textColor = color; }

    public int textColor() { return textColor; }
}
