/*
 * Draws a selectable row with a square mark and a label, and runs a caller action when pressed.
 * Whether it is the current choice is polled from picked on every frame rather than stored. The
 * caller therefore owns the selection, and the row only reflects it.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NonNull;

/**
 * An on/off row: a radio mark plus the name, with the mark filled and the name bright for the current choice.
 */
public class ListRow extends AbstractButton {
    private final String label;
    private final BooleanSupplier picked;
    private final Runnable onPress;

    public ListRow(int x, int y, int width, int height, String label, BooleanSupplier picked, Runnable onPress) {
        super(x, y, width, height, Component.m_237113_(label));
        this.label = label;
        this.picked = picked;
        this.onPress = onPress;
    }

    @Override
    public void m_5691_() {
        onPress.run();
    }

    @Override
    protected void m_87963_(@NonNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int w = m_5711_();
        int h = m_93694_();
        boolean on = picked.getAsBoolean();
        Minecraft mc = Minecraft.m_91087_();

        // The 9-pixel mark is vertically centered; its outline is white when hovered and
        // half-transparent white otherwise, and a 5-pixel inner square fills it when picked.
        int by = y + (h - 9) / 2;
        g.m_280509_(x, by, x + 9, by + 9, 0xFF000000);
        g.m_280637_(x, by, 9, 9, f_93622_ ? -1 : 0x80FFFFFF);
        if (on) {
            g.m_280509_(x + 2, by + 2, x + 7, by + 7, AtmosphereUi.VALUE);
        }
        // The label starts 14 pixels in and is limited to the remaining width; it is bright when
        // picked or hovered and dim otherwise.
        AtmosphereUi.label(g, mc.f_91062_, x + 14, y + (h - 8) / 2, w - 14, label,
                on ? 0xFFFFFFFF : (f_93622_ ? 0xFFFFFFFF : AtmosphereUi.TEXT_DIM));
    }

    @Override
    protected void m_168797_(@NonNull NarrationElementOutput output) {
        output.m_169146_(NarratedElementType.TITLE, Component.m_237113_(label));
    }
}
