/*
 * Draws a label with a switch and reads its state through get on every draw, press and narration
 * instead of caching it, so the row always reflects the current value. A press inverts what get
 * returns, passes the result to set and plays a UI click.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.jspecify.annotations.NonNull;

/** A label with a right-aligned switch; clicking flips it (and reports the new state). */
public class ToggleRow extends AbstractButton {

    private final String label;
    private final BooleanSupplier get;
    private final Consumer<Boolean> set;

    public ToggleRow(int x, int y, int width, int height, String label, BooleanSupplier get, Consumer<Boolean> set) {
        super(x, y, width, height, Component.m_237113_(label));
        this.label = label;
        this.get = get;
        this.set = set;
    }

    @Override
    public void m_5691_() {
        // Flipping the live value rather than a local copy keeps the row correct when the setting
        // is changed somewhere else.
        boolean next = !this.get.getAsBoolean();
        this.set.accept(next);
        ColorPickerScreen.playUi(SoundEvents.f_12215_, next ? 1.6f : 1.1f); // higher pitch when switching on
    }

    @Override
    protected void m_87963_(@NonNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = this.m_252754_(), y = this.m_252907_(), w = this.m_5711_(), h = this.m_93694_();
        boolean on = this.get.getAsBoolean();
        Minecraft mc = Minecraft.m_91087_();
        // The switch sits 18 px from the right edge and is centred for a 9 px height; the label
        // width of w - 26 leaves an 8 px gap before the switch.
        AtmosphereUi.toggle(g, x + w - 18, y + (h - 9) / 2, on, this.f_93622_, this.f_93623_);
        AtmosphereUi.label(g, mc.f_91062_, x, y + (h - 8) / 2, w - 26,
                this.label, AtmosphereUi.labelColor(this, this.f_93622_));
    }

    @Override
    protected void m_168797_(@NonNull NarrationElementOutput output) {
        // Narrates as the label followed by ": on" or ": off".
        output.m_169146_(NarratedElementType.TITLE,
                Component.m_237113_(this.label + ": " + (this.get.getAsBoolean() ? "on" : "off")));
    }
}
