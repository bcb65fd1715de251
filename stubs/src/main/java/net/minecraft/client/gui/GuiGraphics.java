// Stand-in for Minecraft's GuiGraphics: draw calls are accepted and not rendered.
package net.minecraft.client.gui;

public class GuiGraphics {
    public void m_280137_(Font font, String text, int x, int y, int color) {
    }

    public int m_280488_(Font font, String text, int x, int y, int color) { return x + font.m_92895_(text); }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }
}
