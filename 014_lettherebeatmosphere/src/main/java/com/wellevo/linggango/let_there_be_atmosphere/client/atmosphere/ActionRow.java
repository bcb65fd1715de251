/*
 * Draws a clickable settings row and runs its action when pressed. The label and value suppliers
 * are read again on every frame, so the row shows current state without being rebuilt. Boxes, text
 * fitting and colors all come from the AtmosphereUi helpers, which take the widget's hover and
 * active flags.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NonNull;

/** A full-width row: its label on the left and the current value as a {@code < value >} chip on the right
    ({@code value == null} or a null value renders a centered button instead). Clicking runs the action. */
public class ActionRow extends AbstractButton {
    private final Supplier<String> label;
    private final Supplier<String> value;
    private final Runnable onPress;

    public ActionRow(int x, int y, int width, int height, Supplier<String> label, Supplier<String> value,
                     Runnable onPress) {
        // The stored message is a snapshot of the label taken at construction. Drawing and
        // narration call the label supplier again, so later label changes show there but not in
        // this message.
        super(x, y, width, height, Component.m_237113_(label.get()));
        this.label = label;
        this.value = value;
        this.onPress = onPress;
    }

    @Override
    public void m_5691_() {
        onPress.run();
    }

    @Override
    protected void m_87963_(@NonNull GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = this.m_252754_(), y = this.m_252907_(), w = this.m_5711_(), h = this.m_93694_();
        Minecraft mc = Minecraft.m_91087_();
        String shown = value == null ? null : value.get();
        if (shown == null) {
            AtmosphereUi.box(g, x, y + 2, w, h - 4, this.f_93622_, this.f_93623_, false);
            String text = AtmosphereUi.fit(mc.f_91062_, label.get(), w - 8);
            // Treats text as 8px tall to center it vertically. The label is fitted to w - 8 so
            // that it keeps 4px clear of each edge.
            g.m_280056_(mc.f_91062_, text, x + (w - mc.f_91062_.m_92895_(text)) / 2, y + (h - 8) / 2,
                    AtmosphereUi.labelColor(this, this.f_93622_), true);
            return;
        }
        String boxed = "< " + shown + " >";
        // The chip is the text width plus 8, which gives 4px padding on each side. For example,
        // 40px of text gives a 48px chip pinned to the right edge, and the label is cut to w - 48
        // - 6 so it stops 6px short of the chip.
        int bw = mc.f_91062_.m_92895_(boxed) + 8;
        AtmosphereUi.box(g, x + w - bw, y + 2, bw, h - 4, this.f_93622_, this.f_93623_, false);
        g.m_280056_(mc.f_91062_, boxed, x + w - bw + 4, y + (h - 8) / 2,
                this.f_93623_ ? AtmosphereUi.VALUE : AtmosphereUi.MUTED, true);
        AtmosphereUi.label(g, mc.f_91062_, x, y + (h - 8) / 2, w - bw - 6, label.get(), AtmosphereUi.labelColor(this, this.f_93622_));
    }

    @Override
    protected void m_168797_(@NonNull NarrationElementOutput narration) {
        // Narration reports only the label, never the current value.
        narration.m_169146_(NarratedElementType.TITLE, Component.m_237113_(label.get()));
    }
}
