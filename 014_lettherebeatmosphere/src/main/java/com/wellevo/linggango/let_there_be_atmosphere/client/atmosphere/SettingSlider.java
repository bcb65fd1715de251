/*
 * Maps a raw setting between min and max onto a normalized position from 0 to 1 held in value.
 * Every move goes through setValue, which clamps it, ignores moves that change nothing, and passes
 * the new raw value to onChange. Left presses, drags, arrow keys, the right-click reset and setRaw
 * all feed setValue; the drag flag set by a left press is cleared by the next release. Drawing
 * lays out the readout, then the label, then the track through AtmosphereUi, and marks a default
 * position when AtmosphereUi.defaults yields a Number.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.function.Consumer;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jspecify.annotations.NonNull;

/**
 * A continuous slider over a normalized range with a live readout. Drag with the mouse, click to
 * jump, use the arrow keys to nudge, right-click to return to the starting value. setRaw() moves
 * it from outside and fires the change callback like any other move.
 */
public class SettingSlider extends AbstractWidget {

    private static final int HANDLE_W = 2;

    private final String label;
    private final String suffix;
    /**
     * Stored as a span so that raw() = min + value * range; for example min -1 and max 1 give
     * range 2, and value 0.25 gives raw -0.5.
     */
    private final float min, range;
    private final boolean percent;
    private final Consumer<Float> onChange;
    private final DecimalFormat format;
    /**
     * The clamped normalized starting position, which the right-click reset returns to.
     */
    private final double startValue;

    private double value;          // normalized 0..1
    private boolean dragging;

    public SettingSlider(int x, int y, int width, int height, String label, float rawInit, float min, float max,
                         int decimals, String suffix, Consumer<Float> onChange) {
        super(x, y, width, height, Component.m_237113_(label));
        this.label = label;
        this.min = min;
        this.range = max - min;
        this.suffix = suffix;
        // Percent mode applies only when the suffix is exactly "%"; the readout then shows raw
        // times 100, so raw 0.35 with 0 decimals reads "35%".
        this.percent = "%".equals(suffix);
        this.onChange = onChange;
        StringBuilder pattern = new StringBuilder("0");
        if (decimals > 0) pattern.append('.').append("0".repeat(decimals));
        // Decimals 2 build the pattern "0.00", so 1.5 shows as "1.50"; Locale.ROOT keeps '.' as
        // the separator whatever the player's locale.
        this.format = new DecimalFormat(pattern.toString(), new DecimalFormatSymbols(Locale.ROOT));
        // An initial value outside min..max is clamped here, so value and startValue both start
        // inside 0..1.
        this.value = Mth.m_14036_((rawInit - min) / this.range, 0f, 1f);
        this.startValue = this.value;
    }

    /** Usable track width (the widget minus the drawn handle). */
    private int trackSpan() {
        // The floor of 1 keeps the divisor nonzero in setFromMouse and in the arrow-key step, even
        // for very narrow widgets.
        return Math.max(1, this.m_5711_() - HANDLE_W);
    }

    public float raw() {
        return this.min + (float) this.value * this.range;
    }

    /** Width of this slider's range in raw units (e.g. 2.0 for a -1..1 slider). */
    public float range() {
        return this.range;
    }

    /** True while the handle is being dragged. */
    public boolean dragging() {
        return this.dragging;
    }

    public String label() {
        return this.label;
    }

    /** The formatted current value, unit included. */
    public String readoutText() {
        return this.readout();
    }

    /** Move to a raw value; fires the change callback if the position changes. */
    public void setRaw(float raw) {
        this.setValue((raw - this.min) / this.range);
    }

    /** Format a raw value with its unit, for read-only text rows. */
    static String text(double value, int decimals, String suffix) {
        StringBuilder pattern = new StringBuilder("0");
        if (decimals > 0) pattern.append('.').append("0".repeat(decimals));
        DecimalFormat fmt = new DecimalFormat(pattern.toString(), new DecimalFormatSymbols(Locale.ROOT));
        // Rebuilds the same pattern as the constructor on every call and scales by 100 only when
        // the suffix is "%".
        return fmt.format("%".equals(suffix) ? value * 100.0 : value) + suffix;
    }

    private String readout() {
        return this.format.format(this.percent ? (double) (this.raw() * 100f) : this.raw()) + this.suffix;
    }

    private void setValue(double normalized) {
        double clamped = Mth.m_14008_(normalized, 0.0, 1.0);
        // Because of this exact-equality check, clicking the current spot or pushing an arrow key
        // against either end fires no callback.
        if (clamped == this.value) return;
        this.value = clamped;
        this.onChange.accept(this.raw());
    }

    private void setFromMouse(double mouseX) {
        // Example: left edge 100 and width 102 give a span of 100, so mouseX 151 maps to (151 -
        // 101) / 100 = 0.5.
        this.setValue((mouseX - (this.m_252754_() + 1.0)) / this.trackSpan());
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A press is declined unless both widget flags are set and the point lies over the widget,
        // which leaves the event for other widgets.
        if (!this.f_93623_ || !this.f_93624_ || !this.m_5953_(mouseX, mouseY)) return false;
        if (button == 1) { // right-click snaps back to the value the slider was created with
            this.setValue(this.startValue);
            return true;
        }
        if (button != 0) return false;
        this.dragging = true;
        // The handle jumps to the press point immediately, before any drag movement arrives.
        this.setFromMouse(mouseX);
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
        if (!this.dragging) return false;
        this.setFromMouse(mouseX);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // A release is claimed only if this slider started the drag.
        if (!this.dragging) return false;
        this.dragging = false;
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        boolean left = keyCode == InputConstants.KEY_LEFT;
        if (!left && keyCode != InputConstants.KEY_RIGHT) return false;
        // Each press moves one pixel of track; with a span of 100 that is 0.01 normalized, or 0.02
        // raw on a -1..1 slider.
        this.setValue(this.value + (left ? -1.0 : 1.0) / this.trackSpan());
        return true;
    }

    @Override
    public void m_7435_(@NonNull SoundManager soundManager) {
    }

    @Override
    protected void m_87963_(@NonNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = this.m_252754_(), y = this.m_252907_(), w = this.m_5711_(), h = this.m_93694_();
        boolean hot = this.f_93622_ || this.dragging;
        Minecraft mc = Minecraft.m_91087_();
        // valueAt returns where the readout begins, and the label is limited to end 6 px before
        // it; the readout turns white while dragging.
        int valueX = AtmosphereUi.valueAt(g, mc.f_91062_, x + w, y + 1, this.readout(),
                this.dragging ? 0xFFFFFFFF : AtmosphereUi.valueColor(this));
        AtmosphereUi.label(g, mc.f_91062_, x, y + 1, valueX - x - 6,
                this.label, AtmosphereUi.labelColor(this, hot));
        // Stays at -1, outside the track's 0..1, when no numeric default exists.
        double defNorm = -1;
        Object def = AtmosphereUi.defaults.apply(this);
        if (def instanceof Number n) defNorm = (n.floatValue() - this.min) / this.range;
        AtmosphereUi.track(g, x, y + h - 5, w, this.value, defNorm, hot || this.m_93696_(), this.f_93623_);
    }

    @Override
    protected void m_168797_(@NonNull NarrationElementOutput output) {
        // Narration combines the label with the formatted readout, unit included.
        output.m_169146_(NarratedElementType.TITLE, Component.m_237113_(this.label + " " + this.readout()));
    }
}
