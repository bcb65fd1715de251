package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Divisor;

import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/** Shared palette and drawing helpers for the atmosphere editor, built on raw GuiGraphics fills
    and vanilla widget textures. */
public final class AtmosphereUi {
    private AtmosphereUi() {}

    /** Stock widget atlas: {@code v=66} is the normal button, {@code v=86} its hover state. */
    public static final ResourceLocation WIDGETS = new ResourceLocation("textures/gui/widgets.png");

    /** Vanilla slider and checkbox atlases (slider track at {@code v=0}, handles at {@code v=40}
        and {@code v=60}; checkbox states 20px apart). */
    public static final ResourceLocation SLIDER = new ResourceLocation("textures/gui/slider.png");
    public static final ResourceLocation CHECKBOX = new ResourceLocation("textures/gui/checkbox.png");

    public static final int PANEL = 0xEA1D2129;
    public static final int RAIL = 0x5A000000;
    public static final int WELL = 0x46000000;
    /** Row text. */
    public static final int TEXT = 0xFFFFFFFF;

    public static final int TEXT_DIM = 0xFFC2C7D0;
    public static final int TEXT_SOFT = 0xFF8A909C;
    /** Changed values. */
    public static final int VALUE = 0xFFFFE9A8;
    public static final int GROUP = 0xFFD8C089;
    public static final int ON = 0xFF7FE07F;
    public static final int OFF = 0xFF9A9A9A;
    public static final int NOTICE = 0xFFFFC85C;
    /** Disabled controls. */
    public static final int MUTED = 0xFF5C626C;

    /** Whether a widget's value differs from its default; drives {@link #valueColor}. */
    public static Predicate<AbstractWidget> changed = w -> false;

    /** The default value of a widget, or {@code null} when there is none. */
    public static Function<AbstractWidget, Object> defaults = w -> null;

    /** A disabled row dims its label; hover brightens it. */
    public static int labelColor(AbstractWidget w, boolean hot) {
        return !w.f_93623_ ? MUTED : hot ? TEXT : TEXT_DIM;
    }

    /** A disabled control's value dims; an enabled one turns amber once it differs from its default. */
    public static int valueColor(AbstractWidget w) {
        return !w.f_93623_ ? MUTED : changed.test(w) ? VALUE : TEXT_SOFT;
    }

    /** Sentinel for {@link #ledger}'s {@code swatch}: paint no color square. */
    public static final int NO_SWATCH = Integer.MIN_VALUE;

    /** A ledger line: the label at the left edge, the value at the right, the gap between them filled
        with a dotted leader. {@code swatch} is an RGB color drawn as a small square before the value,
        a negative value for a neutral square, or {@link #NO_SWATCH} for none. */
    public static void ledger(GuiGraphics g, Font font, int x, int y, int w, String label,
                              String value, int labelColor, int valueColor, int swatch) {
        // When value is null, no width is reserved for it and no leader or value is drawn.
        int valueW = value == null ? 0 : font.m_92895_(value);
        int swatchW = swatch == NO_SWATCH ? 0 : 10;
        // The label gets whatever width is left after the value, the swatch and 14px of gaps. For
        // example, w = 200 with a 40px value and a swatch leaves 136px.
        String name = fit(font, label, w - valueW - swatchW - 14);
        g.m_280056_(font, name, x, y, labelColor, true);
        if (value == null) return;
        int valueX = x + w - valueW;
        int dotsFrom = x + font.m_92895_(name) + 4;
        int dotsEnd = valueX - swatchW - 4;
        // Leader dots are 1px wide, spaced every 3px, and stop 4px before the swatch or value.
        for (int dx = dotsFrom; dx < dotsEnd; dx += 3) {
            g.m_280509_(dx, y + 7, dx + 1, y + 8, 0x5AFFFFFF);
        }
        if (swatchW > 0) {
            // Black frame, then either a neutral fill (negative swatch) or the color itself.
            g.m_280509_(valueX - 10, y, valueX - 2, y + 8, 0xFF000000);
            // NO_SWATCH is negative too, but swatchW is 0 for it, so only other negatives reach
            // this branch.
            if (swatch < 0) {
                g.m_280509_(valueX - 9, y + 1, valueX - 3, y + 7, 0xFF596273);
            } else {
                // Alpha is forced opaque, so any top byte in swatch is ignored.
                g.m_280509_(valueX - 9, y + 1, valueX - 3, y + 7, 0xFF000000 | swatch);
            }
        }
        g.m_280056_(font, value, valueX, y, valueColor, true);
    }

    /** A thin track: an empty rail the full width of the control, and for an active control a fill up
        to the knob, a tick at the default fraction and the knob itself. */
    public static void track(GuiGraphics g, int x, int y, int w, double fraction,
                             double defaultFraction, boolean hot, boolean active) {
        // The clamped fraction maps the knob onto x+1 .. x+w-2, so its 3px body stays inside the
        // rail. For example, w = 100 and fraction 0.5 give x + 50.
        int knob = x + 1 + (int) Math.round(Mth.m_14008_(fraction, 0.0, 1.0) * (w - 3));
        g.m_280509_(x, y, x + w, y + 2, 0x38FFFFFF);
        // An inactive control shows only the empty rail.
        if (!active) {
            return;
        }
        g.m_280509_(x, y, knob, y + 2, hot ? 0xFFFFE9A8 : 0xC8FFE9A8);
        // Tick where the default value sits; skipped when the default is out of range.
        if (defaultFraction >= 0 && defaultFraction <= 1) {
            // This uses the same mapping as the knob, so a knob sitting on its default covers the
            // tick.
            int mark = x + 1 + (int) Math.round(defaultFraction * (w - 3));
            g.m_280509_(mark, y - 2, mark + 1, y + 4, 0x90FFFFFF);
        }
        g.m_280509_(knob - 1, y - 3, knob + 2, y + 5, hot ? 0xFFFFFFFF : 0xFFE0E0E0);
    }

    /** Draws text, truncated to {@code maxW}. */
    public static void label(GuiGraphics g, Font font, int x, int y, int maxW, String text, int color) {
        g.m_280056_(font, fit(font, text, maxW), x, y, color, true);
    }

    /** Draws right-aligned text ending at {@code right} and returns its left edge. */
    public static int valueAt(GuiGraphics g, Font font, int right, int y, String text, int color) {
        int x = right - font.m_92895_(text);
        g.m_280056_(font, text, x, y, color, true);
        return x;
    }

    /** A flat two-state switch: a filled plate with a one-pixel rim and a knob at the left (off) or right (on). */
    public static void toggle(GuiGraphics g, int x, int y, boolean on, boolean hot, boolean active) {
        int w = 18, h = 9;
        int fill = !active ? 0xFF2A2E35 : on ? 0xFF4E9A5A : 0xFF30353E;
        g.m_280509_(x, y, x + w, y + h, fill);
        g.m_280637_(x, y, w, h, hot && active ? 0xFFFFFFFF : 0x60FFFFFF);
        // The 7px knob leaves a 1px rim on either end of the 18px plate.
        int knobX = on ? x + w - 8 : x + 1;
        g.m_280509_(knobX, y + 1, knobX + 7, y + h - 1,
                !active ? MUTED : on ? 0xFFFFFFFF : 0xFFB8BEC8);
    }

    /** A translucent plate with an outline; {@code lift} draws it in the amber accent. */
    public static void box(GuiGraphics g, int x, int y, int w, int h, boolean hot, boolean active, boolean lift) {
        // lift picks the amber fill whatever the active state is. Without lift, hover brightens
        // only an active plate.
        g.m_280509_(x, y, x + w, y + h, lift ? hot ? 0x60FFE9A8 : 0x38FFE9A8 : hot && active ? 0x30FFFFFF : 0x18FFFFFF);
        g.m_280637_(x, y, w, h, !active ? 0x20FFFFFF : lift ? 0xC0FFE9A8 : hot ? 0xA0FFFFFF : 0x48FFFFFF);
    }

    /** Scales a color's alpha by {@code factor} (clamped to 0..1), keeping at least an alpha of 4. */
    public static int shade(int argb, float factor) {
        // >>> keeps the alpha unsigned. For example, alpha 0xEA (234) at factor 0.5 becomes 117.
        // The floor of 4 keeps the result from being fully transparent.
        int a = Math.round((argb >>> 24) * Mth.m_14036_(factor, 0f, 1f));
        return Math.max(a, 4) << 24 | (argb & 0xFFFFFF);
    }

    /** Fills a rectangle; empty rectangles draw nothing. */
    public static void surface(GuiGraphics g, int x, int y, int w, int h, int color) {
        if (w <= 0 || h <= 0) return;
        g.m_280509_(x, y, x + w, y + h, color);
    }

    /** A two-pixel horizontal rule: a dark line over a lighter one. */
    public static void separator(GuiGraphics g, int x, int y, int w) {
        if (w <= 0) return;
        g.m_280509_(x, y, x + w, y + 1, 0xFF161A21);
        g.m_280509_(x, y + 1, x + w, y + 2, 0xFF414A5A);
    }

    /** The vanilla button sprite stretched to an arbitrary rect. Undersized rects draw nothing. */
    public static void widget(GuiGraphics g, int x, int y, int w, int h, boolean hovered) {
        nineSlice(g, WIDGETS, x, y, w, h, hovered ? 86 : 66);
    }

    /** The vanilla slider track at an arbitrary rect. */
    public static void sliderTrack(GuiGraphics g, int x, int y, int w, int h) {
        nineSlice(g, SLIDER, x, y, w, h, 0);
    }

    /** The vanilla slider handle, 8px wide. */
    public static void sliderHandle(GuiGraphics g, int x, int y, int h, boolean hovered) {
        nineSlice(g, SLIDER, x, y, 8, h, hovered ? 60 : 40);
    }

    private static void nineSlice(GuiGraphics g, ResourceLocation texture, int x, int y, int w,
                                  int h, int v) {
        // Below 4px there is no room for the edges, so nothing is drawn and no buffer is begun.
        if (w < 4 || h < 4) return;
        RenderSystem.enableBlend();
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShader(GameRenderer::m_172817_);
        Matrix4f m = g.m_280168_().m_85850_().m_252922_();
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        // Every piece below writes into this one QUADS buffer of position and texture coordinates,
        // which is drawn once at the end.
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // Source sprite is 200x20; edges are up to 20px wide and 4px tall.
        int side = Math.min(20, w / 2);
        int cap = Math.min(4, h / 2);
        int uw = 200, uh = 20;

        // At the sprite's native size, one quad copies it unchanged.
        if (w == uw && h == uh) {
            piece(b, m, x, y, 0, v, w, h);
        } else if (h == uh) {
            piece(b, m, x, y, 0, v, side, h);
            repeat(b, m, x + side, y, w - side - side, h, side, v,
                    uw - side - side, uh);
            piece(b, m, x + w - side, y, uw - side, v, side, h);
        } else if (w == uw) {
            piece(b, m, x, y, 0, v, w, cap);
            repeat(b, m, x, y + cap, w, h - cap - cap, 0, v + cap,
                    uw, uh - cap - cap);
            piece(b, m, x, y + h - cap, 0, v + uh - cap, w, cap);
        } else {
            piece(b, m, x, y, 0, v, side, cap);
            repeat(b, m, x + side, y, w - side - side, cap, side, v,
                    uw - side - side, cap);
            piece(b, m, x + w - side, y, uw - side, v, side, cap);

            piece(b, m, x, y + h - cap, 0, v + uh - cap, side, cap);
            repeat(b, m, x + side, y + h - cap, w - side - side, cap, side,
                    v + uh - cap, uw - side - side, cap);
            piece(b, m, x + w - side, y + h - cap, uw - side, v + uh - cap,
                    side, cap);

            repeat(b, m, x, y + cap, side, h - cap - cap, 0, v + cap, side,
                    uh - cap - cap);
            repeat(b, m, x + side, y + cap, w - side - side, h - cap - cap, side, v + cap,
                    uw - side - side, uh - cap - cap);
            repeat(b, m, x + w - side, y + cap, side, h - cap - cap, uw - side, v + cap,
                    side, uh - cap - cap);
        }
        BufferUploader.m_231202_(b.m_231175_());
    }

    private static void piece(BufferBuilder b, Matrix4f m, int x, int y, float u, float v,
                              int w, int h) {
        // UVs are normalized against a 256x256 texture, whatever the sprite's own size.
        final float f = 1 / 256f;
        float u0 = u * f, u1 = (u + w) * f, v0 = v * f, v1 = (v + h) * f;
        // Each quad's corners go top-left, bottom-left, bottom-right, top-right. QUADS mode takes
        // them in groups of four.
        b.m_252986_(m, x, y, 0).m_7421_(u0, v0).m_5752_();
        b.m_252986_(m, x, y + h, 0).m_7421_(u0, v1).m_5752_();
        b.m_252986_(m, x + w, y + h, 0).m_7421_(u1, v1).m_5752_();
        b.m_252986_(m, x + w, y, 0).m_7421_(u1, v0).m_5752_();
    }

    private static void repeat(BufferBuilder b, Matrix4f m, int x, int y, int w, int h,
                               int u, int v, int sliceW, int sliceH) {
        int px = x;
        // The span is split into as many near-equal tiles as needed so that none exceeds sliceW.
        // For example, w = 300 and sliceW = 160 give two 150px tiles.
        for (Divisor across = new Divisor(w, Mth.m_184652_(w, sliceW)); across.hasNext(); ) {
            int pw = across.nextInt();
            // In that example du = 5, so each tile is cut from the center of the slice and its
            // edge texels are dropped.
            int du = (sliceW - pw) / 2; // take each tile from the middle of the source slice
            int py = y;
            for (Divisor down = new Divisor(h, Mth.m_184652_(h, sliceH)); down.hasNext(); ) {
                int ph = down.nextInt();
                piece(b, m, px, py, u + du, v + (sliceH - ph) / 2, pw, ph);
                py += ph;
            }
            px += pw;
        }
    }

    /** The vanilla 20px checkbox sprite, checked or unchecked. */
    public static void checkbox(GuiGraphics g, int x, int y, boolean checked) {
        RenderSystem.enableBlend();
        // The unchecked state is at v = 0 and the checked state at v = 20, on a 64x64 sheet.
        g.m_280163_(CHECKBOX, x, y, 0.0F, checked ? 20.0F : 0.0F, 20, 20, 64, 64);
    }

    /** A raised edge: light top/left, dark bottom/right. */
    public static void bevel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + 1, 0xFF5A6478);
        g.m_280509_(x, y, x + 1, y + h, 0xFF5A6478);
        g.m_280509_(x, y + h - 1, x + w, y + h, 0xFF161A21);
        g.m_280509_(x + w - 1, y, x + w, y + h, 0xFF161A21);
    }

    /** A sunken edge: dark top/left, light bottom/right. */
    public static void inset(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + 1, 0xFF161A21);
        g.m_280509_(x, y, x + 1, y + h, 0xFF161A21);
        g.m_280509_(x, y + h - 1, x + w, y + h, 0xFF4A5364);
        g.m_280509_(x + w - 1, y, x + w, y + h, 0xFF4A5364);
    }

    /** A one-pixel outline. */
    public static void frame(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280637_(x, y, w, h, 0xFF4A5364);
    }

    /** A white one-pixel outline marking focus. */
    public static void focusRing(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280637_(x, y, w, h, 0xFFFFFFFF);
    }

    /** A centered {@code label: value} line in two colors; with no value, just the centered label. */
    public static void pair(GuiGraphics g, Font font, int centerX, int y, String label,
                            String value, int labelColor, int valueColor) {
        // An empty value is treated like a missing one.
        if (value == null || value.isEmpty()) {
            g.m_280056_(font, label, centerX - font.m_92895_(label) / 2, y, labelColor, true);
            return;
        }
        String head = label + ": ";
        int total = font.m_92895_(head) + font.m_92895_(value);
        // The label and value are centered as one line, not separately.
        int x = centerX - total / 2;
        g.m_280056_(font, head, x, y, labelColor, true);
        g.m_280056_(font, value, x + font.m_92895_(head), y, valueColor, true);
    }

    public static String fit(Font font, String text, int maxWidth) {
        // Truncated text is cut 10px short of maxWidth to leave room for the "..." suffix.
        return font.m_92895_(text) <= maxWidth ? text : font.m_92834_(text, maxWidth - 10) + "...";
    }

    /** A square color sample. {@code rgb} is 0xRRGGBB, or negative for a patterned square
        standing in for a value with no single color. */
    public static void swatch(GuiGraphics g, int x, int y, int size, int rgb) {
        swatch(g, x, y, size, size, rgb);
    }

    public static void swatch(GuiGraphics g, int x, int y, int w, int h, int rgb) {
        // Any negative rgb draws the pattern. A non-negative rgb is filled opaque.
        if (rgb < 0) {
            g.m_286007_(() -> {
                // Dark fill with a diagonal dot pattern.
                g.m_280509_(x, y, x + w, y + h, 0xFF3A414E);
                for (int row = 0; row < h; row++) {
                    // Starting each row at row % 4 shifts the dots one pixel per row, which forms
                    // diagonals 4px apart.
                    for (int col = row % 4; col < w; col += 4) {
                        g.m_280509_(x + col, y + row, x + col + 1, y + row + 1, 0xFF596273);
                    }
                }
            });
        } else {
            g.m_280509_(x, y, x + w, y + h, 0xFF000000 | rgb);
        }
        // The inset is drawn last so its edges sit over the fill or the pattern.
        inset(g, x, y, w, h);
    }

    /** A plain track and knob. {@code total <= visible} draws nothing. */
    public static void scrollbar(GuiGraphics g, int x, int y, int h, int total, int visible, int offset) {
        // When the content fits there is no bar, and the divisor below stays positive.
        if (total <= visible) return;
        int pipW = 6;
        g.m_280509_(x, y, x + pipW, y + h, 0x70000000);
        // The knob is proportional to the visible share but never under 20px. For example, h =
        // 100, visible = 50 and total = 200 give 25px.
        int barH = Math.max(20, h * visible / total);
        // An offset of 0 puts the knob at the top, and an offset of total - visible puts it flush
        // with the bottom.
        int barY = y + (h - barH) * offset / Math.max(1, total - visible);
        g.m_280509_(x, barY, x + pipW, barY + barH, 0xFF4A5364);
        bevel(g, x, barY, pipW, barH);
    }

    public static void tip(AbstractWidget widget, String text) {
        // A null or empty text leaves any existing tooltip in place.
        if (text != null && !text.isEmpty()) {
            widget.m_257544_(Tooltip.m_257550_(Component.m_237113_(text)));
        }
    }
}
