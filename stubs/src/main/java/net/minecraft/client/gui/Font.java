// Stand-in for Minecraft's Font: fixed-width text metrics.
package net.minecraft.client.gui;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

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
}
