// Stand-in for Minecraft's EditBox: its text, max length, filter, responder and text colour.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** setValue: text the filter refuses is dropped; accepted text reaches the responder. */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public String m_94155_() { return value; }

    public void m_94199_(int length) { maxLength = length; }

    public void m_94202_(int color) { textColor = color; }

    public int textColor() { return textColor; }

    public void m_94153_(Predicate<String> filter) { this.filter = filter; }

    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    public void m_257771_(Component hint) { this.hint = hint; }

    public void m_94182_(boolean bordered) { this.bordered = bordered; }

    /** charTyped: appends the character when the box has focus. */
    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!m_93696_()) return false;
        m_94144_(value + c);
        return true;
    }

    /** keyPressed: backspace removes the last character when the box has focus. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || keyCode != 259 || value.isEmpty()) return false;
        m_94144_(value.substring(0, value.length() - 1));
        return true;
    }
}
