// Stand-in for Minecraft's Style: the formats, colour and insertion text applied to a component.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public class Style {
    public static final Style f_131099_ = new Style();
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);
    private TextColor color;
    private String insertion;

    public Set<ChatFormatting> formats() { return formats; }

    private Style copy() {
        Style s = new Style();
        s.formats.addAll(formats);
        s.color = color;
        s.insertion = insertion;
        return s;
    }

    /**
     * Colour formats just join the set; the game makes them the colour, and RESET empties the
     * style.
     */
    public Style m_131157_(ChatFormatting format) {
        Style s = copy();
        s.formats.add(format);
        return s;
    }

    private Style with(ChatFormatting format, Boolean on) {
        Style s = copy();
        if (Boolean.TRUE.equals(on)) s.formats.add(format);
        else s.formats.remove(format);
        return s;
    }

    public boolean m_131154_() { return formats.contains(ChatFormatting.BOLD); }

    public Style m_131136_(Boolean bold) { return with(ChatFormatting.BOLD, bold); }

    public Style m_131155_(Boolean italic) { return with(ChatFormatting.ITALIC, italic); }

    public TextColor m_131135_() { return color; }

    public Style m_131148_(TextColor color) {
        Style s = copy();
        s.color = color;
        return s;
    }

    public String m_131189_() { return insertion; }

    public Style m_131138_(String insertion) {
        Style s = copy();
        s.insertion = insertion;
        return s;
    }

    /** applyTo: this style over the parent's, the parent filling what this one leaves unset. */
    public Style m_131146_(Style parent) {
        Style s = copy();
        // A format turned off here returns from the parent; the game keeps explicit false.
        s.formats.addAll(parent.formats);
        if (s.color == null) s.color = parent.color;
        if (s.insertion == null) s.insertion = parent.insertion;
        return s;
    }
}
