// Stand-in for Minecraft's Font: fixed-width text metrics.
package net.minecraft.client.gui;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/**
 * Every character is 6 pixels wide here, where Minecraft's Font measures each glyph, so widths and
 * anything placed by them differ from the game.
 */
public class Font {
    public final int f_92710_ = 9;
    public final int f_92715_ = 9;
    private final StringSplitter splitter = new StringSplitter();

    public int m_92895_(String text) { return text == null ? 0 : text.length() * 6; }

    public int m_92852_(FormattedText text) {
        int[] width = { 0 };
        text.m_7451_((style, s) -> {
            width[0] += m_92895_(s);
            return java.util.Optional.empty();
        }, Style.f_131099_);
        return width[0];
    }

    public StringSplitter m_92865_() { return splitter; }

    /** split: the text laid out for the width; the stand-in keeps it on one line. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        StringBuilder line = new StringBuilder();
        text.m_7451_((style, piece) -> {
            line.append(piece);
            return Optional.empty();
        }, Style.f_131099_);
        return List.of(sink -> line.codePoints().allMatch(cp -> sink.accept(0, Style.f_131099_, cp)));
    }

    /** drawInBatch: accepted and not drawn. */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int packedLight) {
        return (int) x + m_92852_(text);
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    public String m_92834_(String string, int i) { return null; }
}
