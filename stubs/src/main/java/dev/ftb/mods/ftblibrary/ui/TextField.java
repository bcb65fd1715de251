// Stand-in for FTB Library's TextField: a block of text, one line per row of its width.
package dev.ftb.mods.ftblibrary.ui;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class TextField extends Widget {
    private Component text = Component.m_237119_();
    private int maxWidth;
    private int textSpacing = 10;
    private int flags;

    public TextField(Panel parent) { super(parent); }

    public TextField addFlags(int flags) {
        this.flags |= flags;
        return this;
    }

    public TextField setMaxWidth(int width) {
        maxWidth = width;
        return this;
    }

    public TextField setSpacing(int spacing) {
        textSpacing = spacing;
        return this;
    }

    public TextField setText(Component text) {
        this.text = text;
        int lines = Minecraft.m_91087_().f_91062_.m_92865_().m_92414_(text, maxWidth, Style.f_131099_).size();
        setSize(maxWidth, lines * textSpacing);
        return this;
    }

    public Component getText() { return text; }

    /**
     * Always empty here, while FTB Library's TextField gives the style of the text under the
     * mouse.
     */
    public Optional<Style> getComponentStyleAt(Theme theme, int mouseX, int mouseY) { return Optional.empty(); }
}
