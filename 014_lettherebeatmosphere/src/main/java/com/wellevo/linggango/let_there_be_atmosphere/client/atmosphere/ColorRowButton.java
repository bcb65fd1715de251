/*
 * Draws one labeled color setting as a clickable row and opens ColorPickerScreen on its current
 * value when pressed. The value is read through get on every frame and every press. set is handed
 * to the picker as its consumer, so picker edits write straight through. A negative value is shown
 * as auto.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NonNull;

/**
 * One editable color: label plus hex readout and a swatch.
 * The whole row opens {@link ColorPickerScreen}.
 */
public class ColorRowButton extends AbstractButton {
    private final Screen parent;
    private final String name;
    private final IntSupplier get;
    private final IntConsumer set;
    private final boolean allowAuto;
    private final int fallback;

    public ColorRowButton(Screen parent, int x, int y, int width, int height, String name,
                          IntSupplier get, IntConsumer set,
                          boolean allowAuto, int fallback) {
        super(x, y, width, height, Component.m_237113_(name));
        this.parent = parent;
        this.name = name;
        this.get = get;
        this.set = set;
        this.allowAuto = allowAuto;
        this.fallback = fallback;
    }

    @Override
    public void m_5691_() {
        // The current parent is passed so the picker returns to it when closed, and the live value
        // from get becomes the picker's starting and Cancel value.
        Minecraft.m_91087_().m_91152_(new ColorPickerScreen(parent, Component.m_237113_(name), get.getAsInt(), fallback, allowAuto, set));
    }

    @Override
    protected void m_87963_(@NonNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int w = m_5711_();
        int h = m_93694_();
        int color = get.getAsInt();
        Minecraft mc = Minecraft.m_91087_();

        int sy = y + (h - 10) / 2;
        // The swatch is 22 by 10 pixels at the right edge, vertically centered; its outline is
        // white only when the row is both hovered and active.
        g.m_280509_(x + w - 22, sy, x + w, sy + 10, f_93622_ && f_93623_ ? -1 : 0xFF000000);
        // A negative value has no RGB, so a fixed grey fills the swatch instead.
        g.m_280509_(x + w - 21, sy + 1, x + w - 1, sy + 9, color < 0 ? 0xFF596273 : 0xFF000000 | color);

        int hexX = AtmosphereUi.valueAt(g, mc.f_91062_, x + w - 26, y + (h - 8) / 2,
                color < 0 ? "auto" : ColorMath.hex(color), AtmosphereUi.valueColor(this));
        // The label is limited to the room left of the x position returned by valueAt, keeping a
        // 6-pixel gap before the value text.
        AtmosphereUi.label(g, mc.f_91062_, x, y + (h - 8) / 2, hexX - x - 6, name, AtmosphereUi.labelColor(this, f_93622_));
    }

    @Override
    protected void m_168797_(@NonNull NarrationElementOutput output) {
        output.m_169146_(NarratedElementType.TITLE, Component.m_237113_(name));
    }
}
