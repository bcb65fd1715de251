// Stand-in for Minecraft's MutableComponent: text or a translation key, with siblings and a style.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;
    private ComponentContents contents;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent empty() {
        MutableComponent c = new MutableComponent("", null, new Object[0]);
        c.contents = ComponentContents.f_237124_;
        return c;
    }

    @Override
    public ComponentContents m_214077_() {
        // Returns a blank contents object, not a literal or translatable one holding the text and
        // key as the game's does.
        if (contents == null) contents = new ComponentContents() { };
        return contents;
    }

    /** copy: the same text, style and siblings in a new component. */
    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.contents = contents;
        copy.siblings.addAll(siblings);
        return copy;
    }

    public MutableComponent m_130948_(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public <T> Optional<T> m_7451_(FormattedText.StyledContentConsumer<T> consumer, Style parent) {
        Style merged = style.m_131146_(parent);
        Optional<T> result = consumer.accept(merged, ownText());
        for (Component c : siblings) {
            if (result.isPresent()) return result;
            result = c.m_7451_(consumer, merged);
        }
        return result;
    }

    public String getKey() { return key; }

    public Object[] getArgs() { return args; }

    public List<Component> m_7360_() { return siblings; }

    @Override
    public Style m_7383_() { return style; }

    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_131157_(format);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) m_130940_(f);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    private String ownText() {
        if (text != null) return text;
        Object[] shown = new Object[args.length];
        // Component arguments are flattened to plain text, so their styles are lost, unlike the
        // game, which keeps each argument's own style.
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        String pattern = Language.m_128107_().m_6834_(key);
        try {
            return String.format(pattern, shown);
        } catch (RuntimeException e) {
            return pattern;
        }
    }

    @Override
    public String toString() { return getString(); }
}
