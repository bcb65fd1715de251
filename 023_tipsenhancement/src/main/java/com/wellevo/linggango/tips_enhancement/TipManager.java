/*
 * Draws one tip panel per frame without keeping any state between frames. The tip, its time on
 * screen and its animation step are all derived from the clock value that Util.m_137550_ returns.
 * Both screen handlers call renderTip after their screen has drawn. renderTip wraps the text,
 * measures the panel and derives the animation offsets. It sets up the pose, has drawPanel draw
 * the background (using outline and roundedRect), and then draws the title and text. color and
 * argb turn config strings and the fade into packed colours. backOut and bounceOut shape the
 * motion of some animations.
 */
package com.wellevo.linggango.tips_enhancement;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Draws the current tip of Config.CLIENT.tipsList as a panel centred across the screen with its top
 * at yOffset (kept on screen). Entries are "Title|Text"; an entry without '|' is all text under
 * defaultTipTitle. The tip changes every cycleSpeed seconds and enters and leaves with the
 * configured animation over animationDuration.
 */
public class TipManager {
    /**
     * Gap in pixels between the panel edge and the text. Four times this value is also taken off
     * the wrap width.
     */
    private static final int PADDING = 6;
    private static final int LINE_HEIGHT = 10;
    /**
     * Caps the wrap width. On a screen 200 wide the width is min(240, 200 - 24) = 176.
     */
    private static final int MAX_TEXT_WIDTH = 240;

    public static void renderTip(GuiGraphics graphics, int screenW, int screenH, int yOffset) {
        Config.Client cfg = Config.CLIENT;
        List<? extends String> tips = cfg.tipsList.get();
        // With no tips configured, nothing is drawn and the pose stack is left untouched.
        if (tips.isEmpty()) return;

        long now = Util.m_137550_();
        long cycleMs = cfg.cycleSpeed.get() * 1000L;
        // The clock is treated as milliseconds. For example, now = 12345 and cycleSpeed 5 give
        // cycleMs 5000 and 12345 / 5000 = 2; with 3 tips, floorMod gives index 2.
        String tip = tips.get((int) Math.floorMod(now / cycleMs, (long) tips.size()));
        // This is the time into the current tip: 12345 mod 5000 = 2345 ms. It drives the fade, the
        // progress bar and the typewriter.
        long shownMs = Math.floorMod(now, cycleMs);
        // Only the first '|' splits the entry, so "Tip|a|b" has the title "Tip" and the text
        // "a|b". The entry "|x" gives an empty title.
        int split = tip.indexOf('|');
        String title = split >= 0 ? tip.substring(0, split) : cfg.defaultTipTitle.get();
        String text = split >= 0 ? tip.substring(split + 1) : tip;

        Font font = Minecraft.m_91087_().f_91062_;
        List<String> lines = wrap(font, text, Math.min(MAX_TEXT_WIDTH, screenW - 4 * PADDING));
        // The panel's inner width is the widest of the title and the wrapped lines, as measured by
        // m_92895_.
        int innerW = font.m_92895_(title);
        for (String line : lines) innerW = Math.max(innerW, font.m_92895_(line));
        int layout = cfg.tipLayout.get();
        int textX = (screenW - innerW) / 2;
        // Layout 4 is a band across the whole screen. The text still starts at the centred textX.
        int x0 = layout == 4 ? 0 : textX - PADDING;
        int x1 = layout == 4 ? screenW : textX + innerW + PADDING;
        // The height is two paddings, the title line, a 2-pixel gap holding the accent line, and
        // one LINE_HEIGHT per text line. Two lines give 12 + 10 + 2 + 20 = 44.
        int h = 2 * PADDING + LINE_HEIGHT + 2 + lines.size() * LINE_HEIGHT;
        // This keeps the panel inside the screen. With screenH 240, h 44 and yOffset 220, y0 =
        // min(220, 196) = 196. A panel taller than the screen starts at 0.
        int y0 = Math.max(0, Math.min(yOffset, screenH - h));
        int y1 = y0 + h;

        // t runs 0 -> 1 over the first animationDuration of a tip and back to 0 over its last.
        int animation = cfg.tipAnimation.get();
        // With animationDuration 500 and cycleMs 5000: at shownMs 100, t = 0.2; at 2345, min(2345,
        // 2655) / 500 is capped at 1; at 4900, t = 0.2 again.
        float t = Math.min(1f, Math.min(shownMs, cycleMs - shownMs) / (float) cfg.animationDuration.get());
        float alpha = 1f, dx = 0f, dy = 0f, scaleX = 1f, scaleY = 1f, tilt = 0f;
        // Animation values not matched here, including 6, leave the panel still; 6 only switches
        // on the typewriter below. A positive dy moves the panel down.
        switch (animation) {
            case 2 -> alpha = t;
            case 3 -> dy = (1f - t) * 20f;
            case 4 -> { scaleX = t; scaleY = t; }
            // The panel starts half a screen to the left, tilted by -0.3 radians, and both settle
            // to zero as t reaches 1.
            case 5 -> { dx = -(1f - t) * screenW / 2f; tilt = -(1f - t) * 0.3f; }
            // The panel drops in from 40 pixels above, and bounceOut makes it rebound before
            // resting.
            case 7 -> dy = -(1f - bounceOut(t)) * 40f;
            case 8 -> scaleY = backOut(t);
            case 9 -> dy = (1f - backOut(t)) * 12f;
            default -> { }
        }
        // The bob adds up to 3 pixels either way, repeating about every 2.5 seconds (2π × 400 ms),
        // on top of any animation.
        if (cfg.enableFloatingBob.get()) dy += (float) Math.sin(now / 400.0) * 3f;
        // For example, alpha 0.01 gives a = 2, so the tip is skipped.
        int a = (int) (alpha * 255f);
        // Text drawn with almost no alpha would be shown opaque, so a faded-out tip is skipped.
        if (a < 5) return;

        // A colour string that does not parse falls back to these values.
        int accent = color(cfg.accentColor.get(), 0xDAA520);
        int background = color(cfg.backgroundColor.get(), 0x111111);
        float cx = (x0 + x1) / 2f;
        float cy = (y0 + y1) / 2f;
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // The steps are: move to the centre plus the offset, rotate, scale, then move back. This
        // makes the tilt and scale pivot on the panel centre while dx and dy shift the whole
        // panel. All early returns happen before m_85836_, so it is always paired with m_85849_ at
        // the end.
        pose.m_252880_(cx + dx, cy + dy, 0f);
        pose.m_252781_(new Quaternionf().rotationZ(tilt));
        pose.m_85841_(scaleX, scaleY, 1f);
        pose.m_252880_(-cx, -cy, 0f);

        // The shadow is drawn first and offset by 3 pixels, so the panel covers all of it except a
        // strip on the right and bottom.
        if (cfg.enableBoxShadow.get() || layout == 5) graphics.m_280509_(x0 + 3, y0 + 3, x1 + 3, y1 + 3, argb(0x60, 0x000000, a));
        drawPanel(graphics, layout, x0, y0, x1, y1, background, accent, a);
        // This 1-pixel line sits just under the title, spanning the text width rather than the
        // panel.
        if (cfg.showAccentLine.get()) graphics.m_280509_(textX, y0 + PADDING + LINE_HEIGHT, textX + innerW, y0 + PADDING + LINE_HEIGHT + 1, argb(0xFF, accent, a));
        // The bar grows along the bottom edge with time. A panel 200 wide at shownMs 2345 of 5000
        // gets a bar 93 pixels long.
        if (cfg.showProgressBar.get()) graphics.m_280509_(x0, y1 - 1, x0 + (int) ((x1 - x0) * shownMs / cycleMs), y1, argb(0xFF, accent, a));

        boolean shadow = cfg.textShadow.get() || layout == 2;
        graphics.m_280056_(font, title, textX, y0 + PADDING, argb(0xFF, color(cfg.titleColor.get(), 0xFFD700), a), shadow);
        // The typewriter reveals typewriterSpeed ms per character across the wrapped lines.
        boolean typewriter = cfg.enableTypewriter.get() || animation == 6;
        // Without the typewriter, Long.MAX_VALUE reveals every line in full.
        long revealed = typewriter ? shownMs / cfg.typewriterSpeed.get() : Long.MAX_VALUE;
        // Layout 7 has a light grey face, so its text is dark. Every other layout uses white text.
        int textColor = argb(0xFF, layout == 7 ? 0x404040 : 0xFFFFFF, a);
        int lineY = y0 + PADDING + LINE_HEIGHT + 2;
        for (String line : lines) {
            // Once the revealed count is used up, later lines are not drawn at all.
            if (revealed <= 0) break;
            // For example, with lines of 11 and 6 characters and 14 revealed, the first line shows
            // whole and the second shows 3 characters. The spaces dropped by wrap are not counted.
            String part = line.substring(0, (int) Math.min(line.length(), revealed));
            revealed -= line.length();
            // A negative remainder means this line is cut off. The cursor then blinks on it, shown
            // during even 300 ms periods. A count that ends exactly at a line's end shows no
            // cursor.
            if (revealed < 0 && cfg.typewriterCursor.get() && now / 300 % 2 == 0) part += "_";
            graphics.m_280056_(font, part, textX, lineY, textColor, shadow);
            lineY += LINE_HEIGHT;
        }
        // This restores the pose saved before the transforms, so later drawing on the screen is
        // unaffected.
        pose.m_85849_();
    }

    /** Layouts 1-10, numbered as in the config comment. */
    private static void drawPanel(GuiGraphics g, int layout, int x0, int y0, int x1, int y1, int background, int accent, int a) {
        // Layout 1 and any value outside 2 to 10 fall to the default panel.
        switch (layout) {
            case 2 -> g.m_280509_(x0, y0, x1, y1, argb(0x40, 0x000000, a));
            // A radius of half the height gives a pill shape with fully round ends.
            case 3 -> roundedRect(g, x0, y0, x1, y1, (y1 - y0) / 2, argb(0xCC, background, a));
            case 4 -> {
                g.m_280509_(x0, y0, x1, y1, argb(0xB0, background, a));
                g.m_280509_(x0, y0, x1, y0 + 1, argb(0xFF, accent, a));
                g.m_280509_(x0, y1 - 1, x1, y1, argb(0xFF, accent, a));
            }
            case 5 -> {
                g.m_280509_(x0, y0, x1, y1, argb(0xE6, background, a));
                g.m_280509_(x0, y0, x0 + 2, y1, argb(0xFF, accent, a));
            }
            case 6 -> {
                g.m_280509_(x0, y0, x1, y1, argb(0xF0, 0x100010, a));
                outline(g, x0, y0, x1, y1, argb(0x50, 0x5000FF, a));
            }
            case 7 -> {
                g.m_280509_(x0, y0, x1, y1, argb(0xFF, 0x555555, a));
                g.m_280509_(x0, y0, x1 - 1, y1 - 1, argb(0xFF, 0xFFFFFF, a));
                g.m_280509_(x0 + 1, y0 + 1, x1 - 1, y1 - 1, argb(0xFF, 0xC6C6C6, a));
                // The black outline is drawn one pixel outside the panel, so it frames the white
                // and grey bevel.
                outline(g, x0 - 1, y0 - 1, x1 + 1, y1 + 1, argb(0xFF, 0x000000, a));
            }
            case 8 -> {
                g.m_280509_(x0, y0, x1, y1, argb(0x40, 0xFFFFFF, a));
                outline(g, x0, y0, x1, y1, argb(0x80, 0xFFFFFF, a));
            }
            case 9 -> {
                // The second rectangle is inset by 1 pixel, leaving a 1-pixel rounded border of
                // the first colour.
                roundedRect(g, x0, y0, x1, y1, 4, argb(0xFF, 0xD4AF37, a));
                roundedRect(g, x0 + 1, y0 + 1, x1 - 1, y1 - 1, 4, argb(0xE0, 0x1E3A8A, a));
            }
            case 10 -> {
                g.m_280509_(x0, y0, x1, y1, argb(0xF0, 0x2B1D14, a));
                outline(g, x0, y0, x1, y1, argb(0xFF, 0x6F4E37, a));
            }
            default -> {
                g.m_280509_(x0, y0, x1, y1, argb(0xCC, background, a));
                outline(g, x0, y0, x1, y1, argb(0xFF, accent, a));
            }
        }
    }

    /**
     * The top and bottom strips take the full width. The side strips skip the first and last row,
     * so corner pixels are not filled twice.
     */
    private static void outline(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        g.m_280509_(x0, y0, x1, y0 + 1, color);
        g.m_280509_(x0, y1 - 1, x1, y1, color);
        g.m_280509_(x0, y0 + 1, x0 + 1, y1 - 1, color);
        g.m_280509_(x1 - 1, y0 + 1, x1, y1 - 1, color);
    }

    /** Row by row, each corner cut along a circle of the given radius. */
    private static void roundedRect(GuiGraphics g, int x0, int y0, int x1, int y1, int radius, int color) {
        // With radius 4, rows 0 to 3 from either edge are inset 4, 2, 1 and 1 pixels, and row 4
        // onward is not inset. Panels shorter than twice the radius are inset from both ends at
        // once.
        for (int row = 0; row < y1 - y0; row++) {
            int fromEdge = Math.min(row, y1 - y0 - 1 - row);
            int inset = fromEdge >= radius ? 0 : radius - (int) Math.sqrt(radius * radius - (radius - fromEdge) * (radius - fromEdge));
            g.m_280509_(x0 + inset, y0 + row, x1 - inset, y0 + row + 1, color);
        }
    }

    /**
     * This is a greedy wrap on single spaces: words are added until the measured width would pass
     * the limit.
     */
    private static List<String> wrap(Font font, String text, int width) {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            // The first word of a line is always placed, so a word wider than the width stands
            // alone and is not broken.
            if (!line.isEmpty() && font.m_92895_(next) > width) {
                lines.add(line);
                line = word;
            } else {
                line = next;
            }
        }
        // The last line is always added, so empty text yields one empty line and the panel keeps
        // one text row.
        lines.add(line);
        return lines;
    }

    /** A colour setting as six hex digits; one that does not parse falls back to the default. */
    private static int color(String hex, int fallback) {
        try {
            // "#FF8800" gives 0xFF8800. A value above 7FFFFFFF, such as "80FFFFFF", does not fit
            // an int and also falls back. "7F123456" keeps only 0x123456.
            return Integer.parseInt(hex.trim().replace("#", ""), 16) & 0xFFFFFF;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The colour with its own opacity scaled by the tip's current alpha (0-255). */
    private static int argb(int opacity, int rgb, int alpha) {
        // With opacity 0xCC and alpha 128: 204 × 128 / 255 = 102, giving alpha 0x66 over the
        // masked colour.
        return (opacity * alpha / 255) << 24 | rgb & 0xFFFFFF;
    }

    /** Ease-out with overshoot: passes 1 and settles back. */
    private static float backOut(float t) {
        // t = 0 gives u = -1 and 1 - 2.70158 + 1.70158 = 0. t = 1 gives 1. In between, the result
        // rises above 1 before settling.
        float c1 = 1.70158f;
        float u = t - 1f;
        return 1f + (c1 + 1f) * u * u * u + c1 * u * u;
    }

    private static float bounceOut(float t) {
        float n = 7.5625f;
        float d = 2.75f;
        // There are four parabolic arcs, each smaller than the last. t = 0 gives 0. At t = 1 the
        // last arc gives 7.5625 × (1/22)² + 0.984375 = 1.
        if (t < 1f / d) return n * t * t;
        if (t < 2f / d) return n * (t -= 1.5f / d) * t + 0.75f;
        if (t < 2.5f / d) return n * (t -= 2.25f / d) * t + 0.9375f;
        return n * (t -= 2.625f / d) * t + 0.984375f;
    }
}
