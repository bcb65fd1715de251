// Stand-in for Minecraft's Component: literal and translatable chat text.
package net.minecraft.network.chat;

/**
 * Factories for literal, translatable and empty text, each giving a MutableComponent.
 */
public interface Component extends FormattedText {
    String getString();

    ComponentContents m_214077_();

    Style m_7383_();

    /** copy */
    MutableComponent m_6881_();

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent literal(String text) { return m_237113_(text); }

    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent m_237119_() { return MutableComponent.empty(); }
}
