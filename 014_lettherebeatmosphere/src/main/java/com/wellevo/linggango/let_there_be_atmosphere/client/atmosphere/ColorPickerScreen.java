/*
 * Edits a single RGB color in a centered panel and reports every change to a caller-supplied
 * consumer at once, so the caller sees each edit live. The color is held as hue, saturation and
 * value floats. Drags on the square and hue strip, preset clicks, and typed hex or channel text
 * all update those floats, then call push, which notifies the consumer and rewrites the text
 * fields. When auto is allowed, the consumer receives -1 to mean the game default. Cancel re-sends
 * the starting value, while Done and closing keep whatever was pushed.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jspecify.annotations.NonNull;

/**
 * Hue/saturation/value picker plus channel fields and a few presets. Every change is pushed to the
 * consumer right away.
 */
@OnlyIn(Dist.CLIENT)
public class ColorPickerScreen extends Screen {
    private static final int PANEL_W = 326;
    private static final int PANEL_H = 248;

    private static final int SV_SIZE = 140;

    private static final int HUE_W = 14;
    private static final int CELL = 21;
    private static final int COLS = 6;

    /**
     * Drawn and hit-tested as a grid of COLS columns; 24 entries over 6 columns give 4 rows of
     * CELL-pixel cells.
     */
    private static final int[] PRESETS = {
            0xFFFFFF, 0xC8C8C8, 0x8C8C8C, 0x505050, 0x1E1E1E, 0x000000,
            0xFF5555, 0xFF8A3C, 0xFFE45C, 0x7FE05C, 0x3FD9C9, 0x5599FF,
            0x8855FF, 0xFF66CC, 0xB86A3C, 0x6D8C4A, 0x3F76E4, 0x99BBFF,
            0x88BFEA, 0xE8A060, 0x1A1E36, 0x7FB238, 0x59AE30, 0x445566
    };

    private final Screen parent;
    private final IntConsumer onChange;

    private final int initial;
    private final int fallback;
    private final boolean allowAuto;

    /**
     * Scratch output for ColorMath.rgbToHsv, reused on every conversion so setFromRgb allocates
     * nothing.
     */
    private final float[] hsvBuf = new float[3];

    private float hue;
    private float sat;
    private float val;
    private boolean auto;

    /**
     * 0 when idle, 1 while dragging in the saturation/value square, 2 while dragging the hue
     * strip; set on press, read on drag, cleared on release.
     */
    private int drag;
    /**
     * True while syncFields writes the text boxes, so their change listeners ignore those writes
     * instead of re-parsing them and pushing them back.
     */
    private boolean syncing;

    private int left;
    private int top;

    private EditBox hexBox;
    private EditBox rBox;
    private EditBox gBox;
    private EditBox bBox;
    private Button autoButton;

    public ColorPickerScreen(Screen parent, Component title, int value, int fallback, boolean allowAuto, IntConsumer onChange) {
        super(title);
        this.parent = parent;
        this.onChange = onChange;
        this.initial = value;
        this.fallback = fallback;
        this.allowAuto = allowAuto;
        // A negative value means the game default and only counts as auto when the caller allows
        // it; the controls then start from the fallback color.
        this.auto = allowAuto && value < 0;

        setFromRgb(value >= 0 ? value : fallback);
    }

    public static void playUi(Holder<SoundEvent> sound, float pitch) {
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_263171_(sound, pitch));
    }

    @Override
    protected void m_7856_() {
        // The panel is centered on the screen, and every widget, drawing and hit test below is
        // offset from left and top.
        left = (this.f_96543_ - PANEL_W) / 2;
        top = (this.f_96544_ - PANEL_H) / 2;

        int fy = top + 186;
        hexBox = m_142416_(new EditBox(f_96547_, left + 14, fy, 74, 18, Component.m_237119_()));
        // Seven characters fit an optional '#' plus six hex digits, matching the filter below.
        hexBox.m_94199_(7);
        hexBox.m_94153_(s -> s.matches("#?[0-9a-fA-F]{0,6}"));
        hexBox.m_94151_(s -> {
            if (syncing) {
                return;
            }
            // Only a non-negative parse result is applied, so text that does not parse leaves the
            // color unchanged.
            int rgb = ColorMath.parseHex(s);
            if (rgb >= 0) {
                setFromRgb(rgb);
                push();
            }
        });
        rBox = channelBox(left + 96, fy, 0);
        gBox = channelBox(left + 144, fy, 1);
        bBox = channelBox(left + 192, fy, 2);

        int by = top + PANEL_H - 26;
        // Changes were already pushed live, so Done only plays a click and returns to the parent.
        m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> {
            playUi(SoundEvents.f_12210_, 1.4f);
            close();
        }).m_252987_(left + 14, by, 94, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), b -> {
            // Re-sends the value the screen opened with, which may be -1 for auto, so every live
            // push is undone before leaving.
            onChange.accept(initial);
            close();
        }).m_252987_(left + 112, by, 94, 20).m_253136_());
        if (allowAuto) {
            autoButton = m_142416_(Button.m_253074_(Component.m_237113_(autoLabel()), b -> toggleAuto())
                    .m_252987_(left + 210, by, 102, 20).m_253136_());
        } else {
            // Without auto, the third slot resets the picker to the opening color and reports it,
            // but keeps the screen open.
            m_142416_(Button.m_253074_(Component.m_237113_("Undo"), b -> {
                setFromRgb(initial);
                push();
            }).m_252987_(left + 210, by, 102, 20).m_253136_());
        }

        // Fills the text boxes from the starting color; this must run after all four boxes exist.
        syncFields();
    }

    private EditBox channelBox(int x, int y, int index) {
        EditBox box = m_142416_(new EditBox(f_96547_, x, y, 42, 18, Component.m_237119_()));
        box.m_94199_(3);
        box.m_94153_(s -> s.matches("[0-9]{0,3}"));
        box.m_94151_(s -> {
            // An empty box is skipped, so clearing a field to retype it does not snap the channel
            // to zero.
            if (syncing || s.isEmpty()) {
                return;
            }
            try {
                // Only the edited channel is replaced; the other two channels come from the
                // current HSV state.
                setFromRgb(ColorMath.withChannel(currentRgb(), index, Integer.parseInt(s)));
                push();
            } catch (NumberFormatException ignored) {
            }
        });
        return box;
    }

    private int currentRgb() {
        return ColorMath.hsvToRgb(hue, sat, val);
    }

    /**
     * Hue is kept when the new color has no saturation, and saturation is kept when it has no
     * value, because greys and black carry neither. For example, going from pure blue to black
     * sets val to 0 but leaves hue and saturation alone, so dragging value back up returns blue
     * rather than grey.
     */
    private void setFromRgb(int rgb) {
        ColorMath.rgbToHsv(rgb, hsvBuf);
        if (hsvBuf[1] > 0f) {
            hue = hsvBuf[0];
        }
        if (hsvBuf[2] > 0f) {
            sat = hsvBuf[1];
        }
        val = hsvBuf[2];
    }

    /**
     * Every color edit except toggleAuto ends here: it leaves auto mode, refreshes the auto button
     * caption, reports the color and rewrites the text boxes.
     */
    private void push() {
        auto = false;
        if (autoButton != null) {
            autoButton.m_93666_(Component.m_237113_(autoLabel()));
        }
        onChange.accept(currentRgb());
        syncFields();
    }

    private void toggleAuto() {
        auto = !auto;
        // Turning auto on reloads the fallback color into the controls and reports -1; turning it
        // off reports the color currently shown.
        if (auto) {
            setFromRgb(fallback);
        }
        autoButton.m_93666_(Component.m_237113_(autoLabel()));
        onChange.accept(auto ? -1 : currentRgb());
        syncFields();
    }

    private String autoLabel() {
        return auto ? "Default: on" : "Use Default";
    }

    private void syncFields() {
        // The text boxes take the same HSV-derived RGB that push reports, so the fields and the
        // consumer always agree.
        int c = currentRgb();
        syncing = true;
        hexBox.m_94144_(ColorMath.hex(c));
        rBox.m_94144_(String.valueOf(ColorMath.channel(c, 0)));
        gBox.m_94144_(String.valueOf(ColorMath.channel(c, 1)));
        bBox.m_94144_(String.valueOf(ColorMath.channel(c, 2)));
        syncing = false;
    }

    /**
     * Returns to the parent without reverting anything, and only when the screen holds a client
     * reference.
     */
    private void close() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(parent);
        }
    }

    /**
     * Drives the fade used by rendering and by the right-button handlers.
     */
    private final PeekFade peek = new PeekFade();

    @Override
    public void m_7379_() {
        close();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(@NonNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The fade target is 1 while the right button is held, 0.65 during a drag and 0 otherwise;
        // alpha is its complement, for example 1 - 0.65 = 0.35 while dragging once step has
        // reached that target.
        float fade = peek.step(peek.rightHeld() ? 1f : drag != 0 ? 0.65f : 0f);
        float alpha = 1f - fade;
        boolean layered = peek.begin(g, alpha);
        // When layered and faded almost out, the panel is skipped entirely.
        if (!layered || alpha > 0.003f) {
            // While layered, mouse coordinates of -1 are passed, so no preset cell draws its hover
            // border.
            drawPicker(g, layered ? -1 : mouseX, layered ? -1 : mouseY, partialTick);
        }
        peek.end(g, alpha);
    }

    private void drawPicker(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int c = currentRgb();

        AtmosphereUi.surface(g, left, top, PANEL_W, PANEL_H, AtmosphereUi.PANEL);
        AtmosphereUi.bevel(g, left, top, PANEL_W, PANEL_H);
        AtmosphereUi.separator(g, left + 1, top + 24, PANEL_W - 2);
        g.m_280614_(f_96547_, f_96539_, left + 14, top + 8, 0xFFFFFFFF, true);

        int sx = left + 14;
        int sy = top + 34;
        // Each of the SV_SIZE columns is a vertical gradient from the hue at saturation i/139 and
        // full value down to black, so x is saturation and y is inverted value.
        for (int i = 0; i < SV_SIZE; i++) {
            int col = ColorMath.hsvToRgb(hue, i / (float) (SV_SIZE - 1), 1f);
            g.m_280024_(sx + i, sy, sx + i + 1, sy + SV_SIZE, 0xFF000000 | col, 0xFF000000);
        }
        AtmosphereUi.inset(g, sx - 1, sy - 1, SV_SIZE + 2, SV_SIZE + 2);
        // The marker maps back the same way: sat 0.5 gives x = sx + 69, and val 1 puts it on the
        // top row.
        int px = sx + (int) (sat * (SV_SIZE - 1));
        int py = sy + (int) ((1f - val) * (SV_SIZE - 1));
        g.m_280637_(px - 4, py - 4, 9, 9, 0xFF000000);
        g.m_280637_(px - 3, py - 3, 7, 7, 0xFFFFFFFF);

        int hx = sx + SV_SIZE + 8;
        // One-pixel rows sweep hue from 0 at the top to 1 at the bottom, and the white bar at hy
        // marks the current hue.
        for (int i = 0; i < SV_SIZE; i++) {
            g.m_280509_(hx, sy + i, hx + HUE_W, sy + i + 1,
                    0xFF000000 | ColorMath.hsvToRgb(i / (float) (SV_SIZE - 1), 1f, 1f));
        }
        AtmosphereUi.inset(g, hx - 1, sy - 1, HUE_W + 2, SV_SIZE + 2);
        int hy = sy + (int) (hue * (SV_SIZE - 1));
        g.m_280509_(hx - 3, hy - 1, hx + HUE_W + 3, hy + 2, 0xFFFFFFFF);

        int gx = hx + HUE_W + 12;
        int gy = sy;
        for (int i = 0; i < PRESETS.length; i++) {
            // Cells step CELL pixels but each swatch is CELL - 3 = 18 pixels wide, leaving a
            // 3-pixel gap; mouse clicks use the same geometry, so any change here must be made in
            // both places.
            int cx = gx + (i % COLS) * CELL;
            int cy = gy + (i / COLS) * CELL;
            boolean hover = mouseX >= cx && mouseX < cx + CELL - 3 && mouseY >= cy && mouseY < cy + CELL - 3;
            g.m_280509_(cx, cy, cx + CELL - 3, cy + CELL - 3, 0xFF000000 | PRESETS[i]);
            g.m_280637_(cx, cy, CELL - 3, CELL - 3, hover ? -1 : 0xFF181818);
        }

        // Rounds the row count up: (24 + 5) / 6 = 4 rows, so the comparison swatches start 4 * 21
        // + 6 = 90 pixels below the grid top.
        int vy = gy + ((PRESETS.length + COLS - 1) / COLS) * CELL + 6;
        int vw = CELL * COLS - 3;
        g.m_280056_(f_96547_, "Before", gx, vy, AtmosphereUi.TEXT_SOFT, true);
        g.m_280056_(f_96547_, "After", gx + vw / 2 + 4, vy, AtmosphereUi.TEXT_SOFT, true);
        // Before shows the opening value and After shows the live result, with -1 passed while
        // auto is on.
        AtmosphereUi.swatch(g, gx, vy + 10, vw / 2 - 2, 26, initial);
        AtmosphereUi.swatch(g, gx + vw / 2 + 2, vy + 10, vw / 2 - 2, 26, auto ? -1 : c);

        int fy = top + 176;
        g.m_280056_(f_96547_, "Hex", left + 14, fy, AtmosphereUi.TEXT_DIM, true);
        g.m_280056_(f_96547_, "Red", left + 96, fy, 0xFFFF9A9A, true);
        g.m_280056_(f_96547_, "Green", left + 144, fy, 0xFF9AFF9A, true);
        g.m_280056_(f_96547_, "Blue", left + 192, fy, 0xFF9AAAFF, true);

        if (auto) {
            g.m_280056_(f_96547_, "Using the game default for this one.", left + 14, top + PANEL_H - 38, AtmosphereUi.TEXT_SOFT, true);
        }

        // Drawing the widgets last puts the buttons and text boxes on top of the panel.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The right button only drives the peek fade and is always consumed, so it never reaches
        // widgets, the square or the presets.
        if (button == 1) {
            peek.rightDown();
            return true;
        }
        // Widgets get the first chance, then the square, the hue strip and the presets, using the
        // same coordinates as drawPicker.
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        int sx = left + 14;
        int sy = top + 34;
        if (inside(mouseX, mouseY, sx, sy, SV_SIZE, SV_SIZE)) {
            // The drag mode chosen here keeps later drag events editing the same control even
            // after the cursor leaves it.
            drag = 1;
            applySv(mouseX, mouseY);
            return true;
        }
        int hx = sx + SV_SIZE + 8;
        if (inside(mouseX, mouseY, hx, sy, HUE_W, SV_SIZE)) {
            drag = 2;
            applyHue(mouseY);
            return true;
        }
        int gx = hx + HUE_W + 12;
        for (int i = 0; i < PRESETS.length; i++) {
            int cx = gx + (i % COLS) * CELL;
            int cy = sy + (i / COLS) * CELL;
            if (inside(mouseX, mouseY, cx, cy, CELL - 3, CELL - 3)) {
                setFromRgb(PRESETS[i]);
                push();
                playUi(SoundEvents.f_12215_, 1.6f);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (drag == 1) {
            applySv(mouseX, mouseY);
            return true;
        }
        if (drag == 2) {
            applyHue(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 1) {
            peek.rightUpWasTap();
            return true;
        }
        if (drag != 0) {
            drag = 0;
            // The release pitch is 0.8 + hue, from 0.8 at the top of the strip to 1.8 at the
            // bottom.
            playUi(SoundEvents.f_12215_, 0.8f + hue);
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    private void applySv(double mouseX, double mouseY) {
        int sx = left + 14;
        int sy = top + 34;
        // Clamping pins drags past the square's edges to the edge; for example, mouseX = sx + 139
        // gives sat 1 and mouseY = sy gives val 1.
        sat = clamp01((float) (mouseX - sx) / (SV_SIZE - 1));
        val = 1f - clamp01((float) (mouseY - sy) / (SV_SIZE - 1));
        push();
    }

    private void applyHue(double mouseY) {
        // Uses the same mapping as the strip's drawing, where row i is hue i / 139.
        hue = clamp01((float) (mouseY - (top + 34)) / (SV_SIZE - 1));
        push();
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : Math.min(v, 1f);
    }
}
