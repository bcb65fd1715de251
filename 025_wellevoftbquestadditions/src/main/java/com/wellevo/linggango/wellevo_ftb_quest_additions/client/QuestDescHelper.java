/*
 * Builds and draws rich quest-description content: string helpers strip tags and periods to
 * measure centering widths, component rewriters turn ampersand codes and backtick spans into
 * styled segments, and nested panel classes draw rules, quotes, list markers, callouts, spoilers,
 * headings and text lines. Measurement helpers (getCenteringWidth, getPrefixIgnoredWidth,
 * precomputeCodeBoxes) return plain numbers and CodeBox lists that are handed to the HeadingPanel
 * and QuestDescTextField constructors, which apply them at draw time. Code boxes are found through
 * the "linggango_code" marker that codeStyle puts on a style, so processInlineCode has to run
 * before precomputeCodeBoxes. The static hover fields are mutable state written by those two
 * widgets while they draw.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.client;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.BlankPanel;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextField;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.VerticalSpaceWidget;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public class QuestDescHelper {
    public static final Set<Long> forceCentered = new HashSet<>();
    public static final Set<Long> forcedUncentered = new HashSet<>();

    // Per-quest sets of line indices marked as centered / uncentered.
    public static final Map<Long, Set<Integer>> centeredLines = new HashMap<>();
    public static final Map<Long, Set<Integer>> uncenteredLines = new HashMap<>();

    // Hover state for the description renderer
    public static long hoveredQuestId = -1L;
    /**
     * Written by HeadingPanel and QuestDescTextField during draw while the mouse is over them; -1
     * stands for no quest, and is also stored when the bridge returns no quest.
     */
    public static int hoveredLineIndex = -1;

    /**
     * Horizontal span of one code-styled segment in unscaled font pixels, measured from the start
     * x of the line's text; the draw code pads it by 2 pixels on each side.
     */
    public record CodeBox(int relativeX, int width) {}

    /**
     * Walks the styled segments in order, measuring each with its own style so bold text counts
     * wider, and keeps a running x in a one-element array because the lambda cannot reassign a
     * local. Each segment carrying the code marker yields its own box, so a code span split across
     * two styles gives two adjacent boxes. Example: plain "ab" at 12px then code "cd" at 12px
     * gives one box (12, 12).
     */
    public static List<CodeBox> precomputeCodeBoxes(Font font, Component text) {
        List<CodeBox> list = new ArrayList<>();
        int[] curX = {0};
        text.m_7451_((style, s) -> {
            if (s.isEmpty()) return Optional.empty();
            int pw = font.m_92852_(Component.m_237113_(s).m_130948_(style));
            if ("linggango_code".equals(style.m_131189_()))
                list.add(new CodeBox(curX[0], pw));
            curX[0] += pw;
            return Optional.empty();
        }, Style.f_131099_);
        return list;
    }

    /**
     * Strips bespoke tags and single periods, but keeps "..." as an ellipsis.
     */
    public static String stripNonCountingChars(String s) {
        if (s == null || s.isEmpty()) return "";
        // Strip all formatting/custom tags
        s = TAG_PATTERN.matcher(s).replaceAll("");

        // Tags are already gone at this point; only letters, digits, whitespace and "..." survive.
        // Example: "a.b...c!" becomes "ab...c"; characters are tested one char at a time, so each
        // half of a surrogate pair is dropped on its own.
        StringBuilder sb = new StringBuilder();
        int len = s.length();
        int i = 0;
        while (i < len) {
            // The triple-dot test has to come before the single-dot test or the ellipsis would be
            // dropped; "...." keeps the first three dots and drops the fourth.
            if (i <= len - 3 && s.charAt(i) == '.' && s.charAt(i + 1) == '.' && s.charAt(i + 2) == '.') {
                sb.append("...");
                i += 3;
                continue;
            }
            char c = s.charAt(i);
            if (c == '.') {
                i++;
                continue;
            }
            // Accept alphanumerics and whitespace to accurately capture leading/trailing spaces
            if (Character.isLetterOrDigit(c) || Character.isWhitespace(c)) {
                sb.append(c);
                i++;
                continue;
            }
            // Ignore emojis / special symbols for centering calculations
            i++;
        }
        return sb.toString();
    }

    /**
     * Width of the component after stripping non-counting characters, used for centering.
     */
    public static int getCenteringWidth(Font font, Component component) {
        // Rebuilds the component from the stripped pieces, keeping each piece's style, so the
        // measured width matches what the centering math in HeadingPanel and QuestDescTextField
        // subtracts from the line width. Example: "Hi!" measures as "Hi", so the "!" hangs past
        // the centered text instead of pushing it left.
        MutableComponent clean = Component.m_237119_();
        component.m_7451_((style, s) -> {
            if (s.isEmpty()) return Optional.empty();
            String processed = stripNonCountingChars(s);
            clean.m_7220_(Component.m_237113_(processed).m_130948_(
                    style));
            return Optional.empty();
        }, Style.f_131099_);
        return font.m_92852_(clean);
    }

    /**
     * Extracts and computes the width of special action characters (like '.') that appear
     * at the start of a line before any counting text begins.
     */
    public static int getPrefixIgnoredWidth(Font font, Component component) {
        // Measures the leading run of characters that stripNonCountingChars drops (single dots and
        // symbols), across segments, up to the first letter, digit, whitespace or "..."; the draw
        // code subtracts this width so those leading symbols sit left of the centered text.
        // Example: for "-> Go" the prefix is "->", while a line starting with a space has a
        // zero-width prefix.
        MutableComponent prefix = Component.m_237119_();
        boolean[] foundFirstCounting = {false};
        component.m_7451_((style, s) -> {
            // Once a counting character is seen, the remaining segments are still visited but
            // ignored, since the lambda keeps returning empty.
            if (foundFirstCounting[0]) return Optional.empty();
            String cleanStr = TAG_PATTERN.matcher(s).replaceAll("");
            StringBuilder prefixStr = new StringBuilder();
            int len = cleanStr.length();
            int i = 0;
            while (i < len) {
                if (i <= len - 3 && cleanStr.charAt(i) == '.' && cleanStr.charAt(i + 1) == '.' && cleanStr.charAt(i + 2) == '.') {
                    foundFirstCounting[0] = true;
                    break;
                }
                char c = cleanStr.charAt(i);
                if (c == '.') {
                    prefixStr.append(c);
                    i++;
                    continue;
                }
                if (Character.isLetterOrDigit(c) || Character.isWhitespace(c)) {
                    foundFirstCounting[0] = true;
                    break;
                }
                prefixStr.append(c);
                i++;
            }
            if (!prefixStr.isEmpty()) {
                prefix.m_7220_(Component.m_237113_(prefixStr.toString()).m_130948_(style));
            }
            return Optional.empty();
        }, Style.f_131099_);
        return font.m_92852_(prefix);
    }

    /**
     * TextField and HeadingPanel are recognised by their type, the other text panels by their simple
     * class name, so renaming one of those BlankPanel subclasses changes how tightly it stacks in
     * linggango$alignPanelText.
     */
    public static boolean isTextWidget(Widget w) {
        if (w instanceof TextField) return true;
        // Only these named panel kinds count as text; HRuleWidget and any other BlankPanel
        // subclass are treated as non-text.
        if (w instanceof BlankPanel) {
            String name = w.getClass().getSimpleName();
            return w instanceof HeadingPanel || name.contains("Spoiler")
                    || name.contains("Blockquote") || name.contains("Callout") || name.contains("ListItem");
        }
        return false;
    }

    /**
     * Lays out the widgets of a panel vertically, limiting how far negative gaps may pull
     * a widget over the previous one. Returns the total content height.
     */
    public static int linggango$alignPanelText(BlankPanel panelText) {
        // Places each widget at a running y: a VerticalSpaceWidget only moves the cursor by its
        // height (which may be negative), and every other widget is clamped so it rises at most
        // maxOverlap pixels above the previous widget's bottom, followed by 1 pixel of spacing.
        // Example: text A (h=10) at 0, a spacer of -15 moves the cursor from 11 to -4, and text B
        // (h=10) follows the spacer, so maxOverlap is 10, the floor is 0, and B lands at 0.
        List<Widget> widgets = panelText.getWidgets();
        if (widgets.isEmpty()) return 0;

        int currentY = 0;
        int spacing = 1;
        int lastContentBottom = 0;

        for (int i = 0; i < widgets.size(); i++) {
            Widget w = widgets.get(i);
            if (w instanceof VerticalSpaceWidget) {
                currentY += w.height;
            } else {
                int maxOverlap;
                if (i > 0) {
                    Widget prev = widgets.get(i - 1);
                    // Allow tight text stacking
                    if (isTextWidget(prev) && isTextWidget(w)) {
                        // The previous entry is the widget directly before in the list, which can
                        // be a spacer; in that case this branch is not taken.
                        maxOverlap = 4;
                    } else {
                        maxOverlap = w.height; // Other widgets may overlap by at most their own height
                    }
                } else {
                    // The first widget's floor is 0, so a leading negative spacer cannot push it
                    // above the panel top.
                    maxOverlap = 0;
                }
                if (currentY < lastContentBottom - maxOverlap) {
                    currentY = lastContentBottom - maxOverlap;
                }
                w.setY(currentY);
                lastContentBottom = currentY + w.height;
                currentY += w.height + spacing;
            }
        }
        // Spacers do not move lastContentBottom, so a trailing spacer does not change the returned
        // height; the 2 adds bottom margin.
        return lastContentBottom + 2;
    }

    /**
     * Supports exact names or wildcard prefixes (e.g., "linggango:div >").
     */
    public static boolean isWhitelistedTag(String tag, List<? extends String> whitelist) {
        // An entry ending in " >" matches any tag that starts with the text before " >" and ends
        // with ">"; other entries must match exactly. Example: "linggango:div >" matches
        // "linggango:div color=red>" and also "linggango:divider>", since only a prefix is
        // compared. Null entries are skipped.
        if (whitelist == null) return false;
        for (String entry : whitelist) {
            if (entry == null) continue;
            if (entry.endsWith(" >")) {
                String prefix = entry.substring(0, entry.length() - 2);
                if (tag.startsWith(prefix) && tag.endsWith(">")) {
                    return true;
                }
            } else {
                if (tag.equals(entry)) return true;
            }
        }
        return false;
    }

    // ---- Pre-compiled patterns ----
    public static final Pattern GAP_PATTERN = Pattern.compile("\\[gap=(-?\\d+)]");
    public static final Pattern COLOR_PATTERN = Pattern.compile("(?i)&([0-9a-fk-or])");
    public static final Pattern TAG_PATTERN = Pattern.compile("(?i)</?[a-z0-9_#:]+(?:\\s+[^>]+)?>|</>");

    /**
     * Group 1 is up to eight spaces of indent; the numbered form also captures a
     * one-to-three-digit number before ". ".
     */
    public static final Pattern LIST_BULLET_PATTERN = Pattern.compile("^( {0,8})- (.*)$");
    public static final Pattern LIST_NUMBER_PATTERN = Pattern.compile("^( {0,8})(\\d{1,3})\\. (.*)$");

    // ---- Layout constants ----
    public static final int HORIZ_PADDING = 3;

    public static final int PARAGRAPH_SPACING = 4;
    public static final int BOLD_SPACING = 10;

    // ---- Heading level config ----
    public static final float HEADING_1_SCALE = 1.5f, HEADING_2_SCALE = 1.25f, HEADING_3_SCALE = 1.1f;
    public static final int HEADING_1_SPACE = 12, HEADING_2_SPACE = 9, HEADING_3_SPACE = 7;

    // ---- Color constants (ARGB) ----
    public static final int COL_RULE = 0xFF6A6E78;
    public static final int COL_QUOTE_BAR = 0xFF5865F2;
    public static final int COL_QUOTE_BAR_BOLD = 0xFFFFFFFF;
    public static final int COL_QUOTE_BG = 0x33111118;
    public static final int COL_HOVER_LINE = 0x205865F2;
    public static final int COL_SPOILER_BG = 0xFF1E1F22;
    public static final int COL_SPOILER_HOVER = 0xFF2E303A;
    /**
     * Length in milliseconds of the fade-out overlay SpoilerPanel draws after it is revealed.
     */
    public static final long SPOILER_FADE_MS = 320;

    public static final int COL_CODE_BG = 0xFF2B2D31;
    public static final int COL_CODE_BORDER = 0xFF3A3C43;
    public static final int COL_CODE_TEXT = 0xFFE3E5E8;
    public static final int COL_HEADING_1 = 0xFFFFFFFF;
    public static final int COL_HEADING_2 = 0xFFF2F3F5;
    public static final int COL_HEADING_3 = 0xFFB5BAC1;

    // ---- List + callout config ----
    public static final int COL_LIST_MARKER = 0xFFB5BAC1;
    public static final int COL_CALLOUT_INFO = 0xFF5865F2;
    public static final int COL_CALLOUT_TIP = 0xFF23A55A;
    public static final int COL_CALLOUT_WARN = 0xFFF0B232;
    public static final int COL_CALLOUT_DANGER = 0xFFF23F43;

    /**
     * Rewrites ampersand codes into the native formatting-code form segment by segment, keeping
     * each segment's style; a code split across two segments ("&" at the end of one, the letter
     * starting the next) is not rewritten.
     */
    public static Component convertFormattingCodes(Component component) {
        MutableComponent result = Component.m_237119_();
        component.m_7451_((style, s) -> {
            if (s.isEmpty()) return Optional.empty();
            String parsed = s.contains("&") ? COLOR_PATTERN.matcher(s).replaceAll("\u00A7$1") : s;
            result.m_7220_(Component.m_237113_(parsed).m_130948_(style));
            return Optional.empty();
        }, Style.f_131099_);
        return result;
    }

    /**
     * Backticks toggle a flag shared across segments, so a code span may cross style boundaries;
     * the backticks themselves are removed. Example: "use `cmd` now" becomes "use ", "cmd" with
     * code style, " now". An unmatched backtick leaves the rest of the line code-styled, and a
     * component without backticks is returned unchanged.
     */
    public static Component processInlineCode(Component component) {
        if (!hasInlineCode(component)) return component;
        MutableComponent result = Component.m_237119_();
        boolean[] inCode = {false};
        component.m_7451_((style, s) -> {
            StringBuilder seg = new StringBuilder();
            for (int ci = 0; ci < s.length(); ci++) {
                char c = s.charAt(ci);
                if (c == '`') {
                    if (!seg.isEmpty()) {
                        result.m_7220_(Component.m_237113_(seg.toString()).m_130948_(codeStyle(style, inCode[0])));
                        seg.setLength(0);
                    }
                    inCode[0] = !inCode[0];
                } else {
                    seg.append(c);
                }
            }
            if (!seg.isEmpty())
                result.m_7220_(Component.m_237113_(seg.toString()).m_130948_(codeStyle(style, inCode[0])));
            return Optional.empty();
        }, Style.f_131099_);
        return result;
    }

    public static boolean hasInlineCode(Component component) {
        return component.m_7451_((style, s) -> s.contains("`") ? Optional.of(Boolean.TRUE) : Optional.empty(), Style.f_131099_).isPresent();
    }

    /**
     * Adds the code marker to the style, and sets the code text colour only when the style has
     * none, so an explicit colour still wins; the alpha byte is masked off so only the RGB part is
     * passed.
     */
    public static Style codeStyle(Style base, boolean isCode) {
        if (!isCode) return base;
        Style s = base.m_131138_("linggango_code");
        return s.m_131135_() == null ? s.m_131148_(TextColor.m_131266_(COL_CODE_TEXT & 0x00FFFFFF)) : s;
    }

    /**
     * Returns as soon as any segment is bold, because a present Optional ends the visit.
     */
    public static boolean hasBold(Component component) {
        return component.m_7451_((style, s) -> style.m_131154_() ? Optional.of(Boolean.TRUE) : Optional.empty(), Style.f_131099_).isPresent();
    }

    /**
     * Removes only the first occurrence of prefix, found either at the start of a segment or
     * inside one; everything else is copied with its style. A prefix split across two segments is
     * not removed. Example: "> " on "> quote" yields "quote".
     */
    public static Component stripPrefix(Component component, String prefix) {
        MutableComponent result = Component.m_237119_();
        boolean[] done = {false};
        component.m_7451_((style, s) -> {
            if (!done[0]) {
                if (s.startsWith(prefix)) {
                    result.m_7220_(Component.m_237113_(s.substring(prefix.length())).m_130948_(style));
                    done[0] = true;
                } else if (s.contains(prefix)) {
                    int idx = s.indexOf(prefix);
                    result.m_7220_(
                            Component.m_237113_(s.substring(0, idx)).m_130948_(style));
                    result.m_7220_(Component.m_237113_(s.substring(idx + prefix.length())).m_130948_(style));
                    done[0] = true;
                } else {
                    result.m_7220_(Component.m_237113_(s).m_130948_(style));
                }
            } else {
                result.m_7220_(Component.m_237113_(s).m_130948_(style));
            }
            return Optional.empty();
        }, Style.f_131099_);
        return result;
    }

    /**
     * A Component is returned as the same instance; any other FormattedText is rebuilt as one
     * styled piece per segment.
     */
    public static Component formattedTextToComponent(FormattedText formattedText) {
        if (formattedText instanceof Component c) return c;
        MutableComponent result = Component.m_237119_();
        formattedText.m_7451_((style, string) -> {
            result.m_7220_(Component.m_237113_(string).m_130948_(style));
            return Optional.empty();
        }, Style.f_131099_);
        return result;
    }

    public record CalloutStyle(int color, Icon icon) {}

    /**
     * Matching is case-sensitive and unknown types return null, so callers must check for null
     * before drawing a callout.
     */
    public static CalloutStyle calloutStyle(String type) {
        return switch (type) {
            case "info", "note" -> new CalloutStyle(COL_CALLOUT_INFO, Icons.INFO);
            case "tip", "success" -> new CalloutStyle(COL_CALLOUT_TIP, Icons.ACCEPT);
            case "warn", "warning" -> new CalloutStyle(COL_CALLOUT_WARN, Icons.BELL);
            case "danger", "error" -> new CalloutStyle(COL_CALLOUT_DANGER, Icons.CANCEL);
            default -> null;
        };
    }

    /**
     * A 5-pixel (single) or 9-pixel (double) strip as wide as the parent at construction; the line
     * sits at the vertical middle, inset HORIZ_PADDING + 1 on each side, and the second line of a
     * double rule is 3 pixels lower.
     */
    public static class HRuleWidget extends BlankPanel {
        private final boolean isDouble;

        public HRuleWidget(Panel parent, boolean isDouble) {
            super(parent, "HRule");
            this.isDouble = isDouble;
            setSize(parent.width, isDouble ? 9 : 5);
        }

        @Override
        public void addWidgets() {}

        @Override
        public void alignWidgets() {}

        @Override
        public void drawBackground(GuiGraphics g, Theme t, int x, int y, int w, int h) {
            int mid = y + h / 2;
            int lineThickness = 1;
            g.m_280509_(x + HORIZ_PADDING + 1, mid, x + w - HORIZ_PADDING - 1, mid + lineThickness, COL_RULE);
            if (isDouble) {
                g.m_280509_(x + HORIZ_PADDING + 1, mid + 3, x + w - HORIZ_PADDING - 1, mid + 4, COL_RULE);
            }
        }
    }

    /**
     * Bars are barThick wide just inside the padding; the translucent background starts and ends
     * past the bars, so the two never overlap and the bar colour is not tinted.
     */
    public static class BlockquotePanel extends BlankPanel {
        private final boolean quoteLeft;
        private final boolean quoteRight;
        private final int barThick;
        private final int barColor;

        public BlockquotePanel(Panel parent, boolean quoteLeft, boolean quoteRight, int barThick, int barColor) {
            super(parent, "Blockquote");
            this.quoteLeft = quoteLeft;
            this.quoteRight = quoteRight;
            this.barThick = barThick;
            this.barColor = barColor;
        }

        @Override
        public void addWidgets() {}

        @Override
        public void alignWidgets() {}

        @Override
        public void drawBackground(GuiGraphics g, Theme t, int x, int y, int w, int h) {
            if (quoteLeft)
                g.m_280509_(x + HORIZ_PADDING + 1, y, x + HORIZ_PADDING + 1 + barThick, y + h, barColor);
            if (quoteRight)
                g.m_280509_(x + w - 1 - HORIZ_PADDING - barThick, y, x + w - 1 - HORIZ_PADDING, y + h, barColor);
            int bgL = quoteLeft ? HORIZ_PADDING + 1 + barThick : HORIZ_PADDING;
            int bgR = quoteRight ? HORIZ_PADDING + 1 + barThick : HORIZ_PADDING;
            g.m_280509_(x + bgL, y, x + w - bgR, y + h, COL_QUOTE_BG);
        }
    }

    /**
     * A null marker draws a 2x2 dot at half the font's line height; otherwise the marker string
     * (for example a number) is drawn at markerX, 1 pixel down.
     */
    public static class ListItemPanel extends BlankPanel {
        private final String marker;
        private final int markerX;
        private final Font font;

        public ListItemPanel(Panel parent, String marker, int markerX, Font font) {
            super(parent, "ListItem");
            this.marker = marker;
            this.markerX = markerX;
            this.font = font;
        }

        @Override
        public void addWidgets() {}

        @Override
        public void alignWidgets() {}

        @Override
        public void drawBackground(GuiGraphics g, Theme t, int x, int y, int w, int h) {
            if (marker == null) {
                int dotY = y + (font.f_92715_ / 2);
                g.m_280509_(x + markerX + 1, dotY, x + markerX + 3, dotY + 2, COL_LIST_MARKER);
            } else {
                g.m_280056_(font, marker, x + markerX, y + 1, COL_LIST_MARKER, false);
            }
        }
    }

    /**
     * Draws a solid bar, then a translucent tint of the same RGB at alpha 0x22 over the rest, with
     * the icon 3 pixels right of the bar and 4 pixels down.
     */
    public static class CalloutPanel extends BlankPanel {
        private final int color;
        private final Icon icon;
        private final int barThick;
        private final int iconSize;

        public CalloutPanel(Panel parent, int color, Icon icon, int barThick, int iconSize) {
            super(parent, "Callout");
            this.color = color;
            this.icon = icon;
            this.barThick = barThick;
            this.iconSize = iconSize;
        }

        @Override
        public void addWidgets() {}

        @Override
        public void alignWidgets() {}

        @Override
        public void drawBackground(GuiGraphics g, Theme t, int x, int y, int w, int h) {
            int rgb = color & 0x00FFFFFF;
            g.m_280509_(x + HORIZ_PADDING, y, x + HORIZ_PADDING + barThick, y + h, color);
            g.m_280509_(x + HORIZ_PADDING + barThick, y, x + w - HORIZ_PADDING, y + h, 0x22000000 | rgb);
            icon.draw(g, x + HORIZ_PADDING + barThick + 3, y + 4, iconSize, iconSize);
        }
    }

    /**
     * While hidden, draw paints only the cover and skips super.draw, so child widgets stay
     * invisible; the first left click on it reveals it for good in this class.
     */
    public static class SpoilerPanel extends BlankPanel {
        private boolean revealed = false;
        private long revealAt = 0;

        public SpoilerPanel(Panel parent) { super(parent, "Spoiler"); }

        @Override
        public void addWidgets() {}

        @Override
        public void alignWidgets() {}

        @Override
        public void draw(GuiGraphics g, Theme t, int x, int y, int w, int h) {
            if (revealed) {
                super.draw(g, t, x, y, w, h);
                // The overlay fades with ease-out over SPOILER_FADE_MS, starting at alpha 0xEE.
                // Example: at 160 ms, prog is 0.5, eased is 0.75, alpha is (int)(0.25 * 238) = 59.
                long elapsed = System.currentTimeMillis() - revealAt;
                if (elapsed < SPOILER_FADE_MS) {
                    float prog = (float) elapsed / SPOILER_FADE_MS;
                    float eased = 1.0f - (1.0f - prog) * (1.0f - prog);
                    int alpha = (int) ((1.0f - eased) * 0xEE);
                    if (alpha > 0) g.m_280509_(x + HORIZ_PADDING, y, x + w - HORIZ_PADDING, y + h, (alpha << 24) | 0x1E1F22);
                }
            } else {
                int bg = isMouseOver() ? COL_SPOILER_HOVER : COL_SPOILER_BG;
                g.m_280509_(x + HORIZ_PADDING, y, x + w - HORIZ_PADDING, y + h, bg);
            }
        }

        @Override
        public boolean mousePressed(MouseButton button) {
            // While hidden, clicks other than a left click on the panel return false and are not
            // passed to children.
            if (revealed) return super.mousePressed(button);
            if (isMouseOver() && button.isLeft()) {
                revealed = true;
                revealAt = System.currentTimeMillis();
                playClickSound();
                return true;
            }
            return false;
        }
    }

    /**
     * Draws one heading line scaled by scale, with centering width, prefix width and code boxes
     * measured beforehand in unscaled font pixels; a right click opens line editing when canEdit
     * is set.
     */
    public static class HeadingPanel extends BlankPanel {
        private final ViewQuestPanelBridge bridge;
        private final int line;
        private final int level;
        private final float scale;
        private final int textColor;
        private final int innerW;
        private final boolean center;
        private final int centeringWidth;
        private final int prefixWidth;
        private final List<CodeBox> boxes;
        private final Component boldText;
        private final boolean addLine;
        private final int lineColor;
        private final boolean canEdit;

        public HeadingPanel(Panel parent, ViewQuestPanelBridge bridge, int line, int level,
                            float scale, int textColor, int innerW, boolean center,
                            int centeringWidth, int prefixWidth, List<CodeBox> boxes, Component boldText,
                            boolean addLine, int lineColor, boolean canEdit, int widgetH, int panelW) {
            super(parent, "H" + level);
            this.bridge = bridge;
            this.line = line;
            this.level = level;
            this.scale = scale;
            this.textColor = textColor;
            this.innerW = innerW;
            this.center = center;
            this.centeringWidth = centeringWidth;
            this.prefixWidth = prefixWidth;
            this.boxes = boxes;
            this.boldText = boldText;
            this.addLine = addLine;
            this.lineColor = lineColor;
            this.canEdit = canEdit;
            setSize(panelW, widgetH);
        }

        @Override
        public void addWidgets() {}

        @Override
        public void alignWidgets() {}

        @Override
        public void drawBackground(GuiGraphics g, Theme t, int x, int y, int w, int h) {
            if (isMouseOver()) {
                Quest quest = bridge.linggango$getQuest();
                hoveredQuestId = quest != null ? quest.id : -1L;
                hoveredLineIndex = line;
                g.m_280509_(x, y, x + w, y + h, COL_HOVER_LINE);
            }

            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x + HORIZ_PADDING, y + 1, 0); // Shift +1 Y pixel down
            g.m_280168_().m_85841_(scale, scale, 1.0f);
            Font f = Minecraft.m_91087_().f_91062_;
            // After the scale step, drawing uses scaled units, so the inner width is divided by
            // scale. Example: innerW 200 at scale 1.5 gives sw 133; with centeringWidth 60 and
            // prefixWidth 4, textX is (133 - 60) / 2 - 4 = 32.
            int sw = (int)(innerW / scale);

            // Use PRECALCULATED centeringWidth and prefixWidth
            int textX = center ? Math.max(0, (sw - centeringWidth) / 2) - prefixWidth : 0;

            // Render code box backgrounds
            for (CodeBox box : boxes) {
                // Each box is padded 2 pixels left and right and spans from 1 pixel above the text
                // to 1 pixel below f.f_92715_, with a 1-pixel border drawn over the fill.
                int x0 = textX + box.relativeX() - 2;
                int x1 = textX + box.relativeX() + box.width() + 2;
                int y0 = -1, y1 = f.f_92715_ + 1;
                g.m_280509_(x0, y0, x1, y1, COL_CODE_BG);
                g.m_280509_(x0, y0, x1, y0 + 1, COL_CODE_BORDER);
                g.m_280509_(x0, y1 - 1, x1, y1, COL_CODE_BORDER);
                g.m_280509_(x0, y0, x0 + 1, y1, COL_CODE_BORDER);
                g.m_280509_(x1 - 1, y0, x1, y1, COL_CODE_BORDER);
            }

            g.m_280614_(f, boldText, textX, 0, textColor, false);
            if (addLine) {
                // The optional underline sits 2 pixels below f.f_92715_ and spans the full scaled
                // width, whatever the text width.
                int uy = f.f_92715_ + 2;
                g.m_280509_(0, uy, sw, uy + 1, lineColor);
            }
            g.m_280168_().m_85849_();
        }

        @Override
        public boolean mousePressed(MouseButton button) {
            if (isMouseOver() && canEdit && button.isRight()) {
                bridge.linggango$editDescLine(this, line, true, null);
                return true;
            }
            return super.mousePressed(button);
        }
    }

    /**
     * One description line drawn as a TextField, shifted right when centered; hit-testing uses the
     * same shift, so clicks land on the styles actually drawn.
     */
    public static class QuestDescTextField extends TextField {
        private final ViewQuestPanelBridge bridge;
        private final int line;
        private final boolean center;
        private final int centeringWidth;
        private final int prefixWidth;
        private final List<CodeBox> boxes;
        private final Font font;
        private final boolean canEdit;
        private final boolean drawHoverBg;

        public QuestDescTextField(Panel parent, ViewQuestPanelBridge bridge, int line, Component text, boolean center,
                                  int centeringWidth, int prefixWidth, List<CodeBox> boxes, Font font, boolean canEdit,
                                  int usableWidth, int posX, int posY, boolean drawHoverBg) {
            super(parent);
            this.bridge = bridge;
            this.line = line;
            this.center = center;
            this.centeringWidth = centeringWidth;
            this.prefixWidth = prefixWidth;
            this.boxes = boxes;
            this.font = font;
            this.canEdit = canEdit;
            this.drawHoverBg = drawHoverBg;
            addFlags(32);
            // Position and width are set explicitly to posX, posY and usableWidth, while the
            // height field is kept as it stands after setText.
            setMaxWidth(usableWidth)
                    .setSpacing(9)
                    .setText(text);
            // Set exact position and size
            setPosAndSize(posX, posY, usableWidth, height);
        }

        /**
         * The same centering formula as HeadingPanel, in unscaled pixels; Math.max keeps text
         * wider than the line from moving left of x, and the prefix is subtracted after the clamp.
         */
        private int getShiftedX(int x, int w) {
            return center ? x + Math.max(0, (w - centeringWidth) / 2) - prefixWidth : x;
        }

        @Override
        public void draw(GuiGraphics g, Theme t, int x, int y, int w, int h) {
            if (isMouseOver()) {
                Quest quest = bridge.linggango$getQuest();
                hoveredQuestId = quest != null ? quest.id : -1L;
                hoveredLineIndex = line;
                if (drawHoverBg) g.m_280509_(x, y, x + w, y + h, COL_HOVER_LINE);
            }

            // Shift the text horizontally when centered
            int textX = getShiftedX(x, w);

            // Draw code-box backgrounds relative to the shifted text
            int textY = y + (h - font.f_92715_) / 2;
            for (CodeBox box : boxes) {
                int x0 = textX + box.relativeX() - 2;
                int x1 = textX + box.relativeX() + box.width() + 2;
                int y0 = textY - 1, y1 = textY + font.f_92715_ + 1;
                g.m_280509_(x0, y0, x1, y1, COL_CODE_BG);
                g.m_280509_(x0, y0, x1, y0 + 1, COL_CODE_BORDER);
                g.m_280509_(x0, y1 - 1, x1, y1, COL_CODE_BORDER);
                g.m_280509_(x0, y0, x0 + 1, y1, COL_CODE_BORDER);
                g.m_280509_(x1 - 1, y0, x1, y1, COL_CODE_BORDER);
            }

            // Draw text at the centered position
            super.draw(g, t, textX, y, w, h);
        }

        // Offset hit-testing to match the shifted text
        @Override
        public Optional<Style> getComponentStyleAt(Theme theme, int mx, int my) {
            // The shift is taken relative to the widget's own x, then removed from the mouse x
            // before the parent's lookup, which sees unshifted text.
            int offset = getShiftedX(getX(), width) - getX();
            return super.getComponentStyleAt(theme, mx - offset, my);
        }

        @Override
        public boolean mousePressed(MouseButton button) {
            if (isMouseOver()) {
                if (canEdit && button.isRight()) {
                    bridge.linggango$editDescLine(this, line, true, null);
                    return true;
                }
                // A left click looks up the style under the cursor and passes it to the open
                // screen via m_5561_, returning its result; with no screen open it falls back to
                // the parent handler.
                if (button.isLeft() && Minecraft.m_91087_().f_91080_ != null) {
                    Optional<Style> s = getComponentStyleAt(bridge.linggango$getQuestScreen().getTheme(), getMouseX(), getMouseY());
                    if (s.isPresent())
                        return Minecraft.m_91087_().f_91080_.m_5561_(s.get());
                }
            }
            return super.mousePressed(button);
        }
    }
}
