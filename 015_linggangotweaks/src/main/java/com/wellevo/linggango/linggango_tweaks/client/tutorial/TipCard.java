/*
 * Static drawing helpers for the tutorial card. `height` predicts the card's height from the same
 * spacing that `draw` uses, so a caller can size and centre the card before drawing it. `draw`
 * paints the box, then the title header with an optional icon and page counter, a separator, the
 * body lines and the footer links. It returns the link areas so the caller can hit-test mouse
 * clicks against them later.
 */
package com.wellevo.linggango.linggango_tweaks.client.tutorial;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * The card drawn by the tutorial screens: a bordered box with an optional
 * icon beside the title, a line of text every ten pixels, and an optional
 * row of links at the bottom.
 */
final class TipCard {
    static final int LINE = 10;
    private static final int BG = -267253236;
    private static final int BORDER_TOP = -1059478428;
    private static final int BORDER_BOTTOM = 1619679796;
    private static final int TITLE = -935307;
    private static final int TEXT = -1911096;
    private static final int FAINT = -7570832;
    private static final int LINK = -4675944;
    private static final int LINK_HOT = 0xFFFFFFFF;

    private TipCard() {
    }

    /**
     * The header is 16 pixels with an icon and 9 without, then 5 pixels for the gap and separator,
     * 10 per line, and 15 for the footer when there are links. With an icon, 3 lines and links: 16
     * + 5 + 30 + 15 = 66.
     */
    static int height(int lines, boolean icon, boolean links) {
        return (icon ? 16 : 9) + 5 + lines * LINE + (links ? LINE + 5 : 0);
    }

    /** Returns the areas of the back, skip and next (or done) links, in that
     * order; a link left out is null, and all are null when next is null. */
    static Rect2i[] draw(GuiGraphics g, Font font, int x, int y, int w, int h, ItemStack icon,
                         Component title, String counter, List<FormattedCharSequence> lines,
                         Component back, Component skip, Component next, int mx, int my) {
        box(g, x, y, w, h);
        // Matches the 16 or 9 used in height, so the body starts where height expects it.
        int head = icon.m_41619_() ? LINE - 1 : 16;
        int tx = x;
        if (!icon.m_41619_()) {
            g.m_280480_(icon, x, y);
            tx += 20;
        }
        // Centres the title row in the header; with a 16-pixel header the title sits 4 pixels
        // down.
        int ty = y + (head - 8) / 2;
        g.m_280614_(font, title, tx, ty, TITLE, true);
        if (counter != null) {
            // The counter is right-aligned against the card's right edge.
            g.m_280056_(font, counter, x + w - font.m_92895_(counter), ty, FAINT, false);
        }
        // 2 pixels of gap, a 1-pixel line and then 3 more to the first body line, which adds up to
        // the 5 counted in height.
        int sep = y + head + 2;
        g.m_280024_(x, sep, x + w, sep + 1, -2133220252, -2133220252);

        int ly = sep + 3;
        for (FormattedCharSequence line : lines) {
            g.m_280649_(font, line, x, ly, TEXT, true);
            ly += LINE;
        }

        if (next == null) {
            // Three nulls, so callers must null-check every entry.
            return new Rect2i[3];
        }
        // The footer row starts LINE - 1 pixels above the bottom edge, inside the 15 pixels that
        // height adds for links.
        int fy = y + h - LINE + 1;
        Rect2i nextRect = link(g, font, next, x + w - font.m_92852_(next), fy, TITLE, mx, my);
        // Skip is placed to the left of next, 10 pixels before next's hit area, which itself
        // begins 2 pixels left of the label.
        Rect2i skipRect = skip == null ? null : link(g, font, skip,
                nextRect.m_110085_() - 10 - font.m_92852_(skip), fy, LINK, mx, my);
        Rect2i backRect = back == null ? null : link(g, font, back, x, fy, LINK, mx, my);
        return new Rect2i[]{backRect, skipRect, nextRect};
    }

    private static Rect2i link(GuiGraphics g, Font font, Component label, int x, int y, int color, int mx, int my) {
        // The hit area pads the label by 2 pixels on each side and is LINE + 2 tall; hovering it
        // draws the label in LINK_HOT with an underline.
        Rect2i r = new Rect2i(x - 2, y - 2, font.m_92852_(label) + 4, LINE + 2);
        boolean hot = r.m_110087_(mx, my);
        g.m_280614_(font, label, x, y, hot ? LINK_HOT : color, true);
        if (hot) {
            g.m_280509_(x, y + LINE - 1, x + font.m_92852_(label), y + LINE, LINK_HOT);
        }
        return r;
    }

    static void box(GuiGraphics g, int x, int y, int w, int h) {
        // The box extends 3 pixels past the given area on every side. The 1-pixel strips drawn
        // next, which stop short of the corners, give the box notched corners.
        int x0 = x - 3;
        int y0 = y - 3;
        int x1 = x + w + 3;
        int y1 = y + h + 3;
        g.m_280509_(x0, y0 - 1, x1, y0, BG);
        g.m_280509_(x0, y1, x1, y1 + 1, BG);
        g.m_280509_(x0, y0, x1, y1, BG);
        g.m_280509_(x0 - 1, y0, x0, y1, BG);
        g.m_280509_(x1, y0, x1 + 1, y1, BG);
        // Gradient side borders run one pixel inside the left and right edges; solid lines cover
        // the top and bottom edges.
        g.m_280024_(x0, y0 + 1, x0 + 1, y1 - 1, BORDER_TOP, BORDER_BOTTOM);
        g.m_280024_(x1 - 1, y0 + 1, x1, y1 - 1, BORDER_TOP, BORDER_BOTTOM);
        g.m_280509_(x0, y0, x1, y0 + 1, BORDER_TOP);
        g.m_280509_(x0, y1 - 1, x1, y1, BORDER_BOTTOM);
    }
}
