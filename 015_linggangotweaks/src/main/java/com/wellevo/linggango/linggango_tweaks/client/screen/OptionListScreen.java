/*
 * Subclasses supply a subtitle and buildRows; each header, toggle or slider call places its row at
 * the running y and then advances it, so call order is screen order. Toggles and sliders write
 * their config value as soon as they are clicked or dragged. Headers are only recorded and later
 * drawn as plain text.
 */
package com.wellevo.linggango.linggango_tweaks.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * A screen of option rows laid out top to bottom under its title and subtitle: section headers,
 * on/off toggles and sliders, each bound to a config value and described in its tooltip.
 */
@OnlyIn(Dist.CLIENT)
public abstract class OptionListScreen extends Screen {
    /**
     * Rows are centred at this width. With a screen width of 400, left() gives (400 - 240) / 2 =
     * 80.
     */
    private static final int ROW_W = 240;
    private static final int ROW_H = 20;
    private static final int HEADER_H = 12;

    /**
     * A header keeps the y it was given when it was added, because y moves on once later rows are
     * placed.
     */
    private record Header(Component text, int y) {
    }

    private final List<Header> headers = new ArrayList<>();
    /**
     * The running top of the next row. It starts at 32, below the title at 8 and the subtitle at
     * 19.
     */
    private int y;

    protected OptionListScreen(Component title) {
        super(title);
    }

    protected abstract Component subtitle();

    /** Adds the rows, in order, through header, toggle and slider. */
    protected abstract void buildRows();

    /**
     * Clearing headers and resetting y first stops a second call from doubling the headers or
     * starting the rows below the previous ones.
     */
    @Override
    protected void m_7856_() {
        headers.clear();
        y = 32;
        buildRows();
    }

    private int left() {
        return (this.f_96543_ - ROW_W) / 2;
    }

    protected void header(String text) {
        headers.add(new Header(Component.m_237113_(text), y));
        y += HEADER_H;
    }

    /**
     * Clicking flips the stored value and then relabels the button from the value just written, so
     * the label and the config stay in step.
     */
    protected void toggle(String label, ForgeConfigSpec.BooleanValue value, String description) {
        Button button = Button.m_253074_(toggleText(label, value.get()), b -> {
            value.set(!value.get());
            b.m_93666_(toggleText(label, value.get()));
        }).m_252987_(left(), y, ROW_W, ROW_H).m_253136_();
        button.m_257544_(Tooltip.m_257550_(Component.m_237113_(description)));
        m_142416_(button);
        y += ROW_H + 2;
    }

    protected void slider(String label, ForgeConfigSpec.IntValue value, int min, int max, String description,
                          IntFunction<String> format) {
        // The starting position is the value's fraction of the range. For example, min 0, max 30
        // and value 10 give 0.333.
        AbstractSliderButton slider = new AbstractSliderButton(left(), y, ROW_W, ROW_H, Component.m_237119_(),
                (value.get() - min) / (double) (max - min)) {
            {
                // The constructor passes an empty message, so the label is filled in as soon as
                // the slider is built.
                m_5695_();
            }

            // This maps the fraction back to a whole value within the range. For example, 0.333 *
            // 30 rounds to 10, plus min 0 gives 10.
            private int current() {
                return min + (int) Math.round(f_93577_ * (max - min));
            }

            @Override
            protected void m_5695_() {
                m_93666_(Component.m_237113_(label + ": " + format.apply(current())));
            }

            @Override
            protected void m_5697_() {
                // The config value is written each time this is called, not when the screen
                // closes.
                value.set(current());
            }
        };
        slider.m_257544_(Tooltip.m_257550_(Component.m_237113_(description)));
        m_142416_(slider);
        y += ROW_H + 2;
    }

    private static Component toggleText(String label, boolean on) {
        return Component.m_237113_(label + ": " + (on ? "ON" : "OFF"));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Background first, then the title, subtitle and header text, and the widgets last through
        // the super call.
        m_280273_(g);
        g.m_280614_(this.f_96547_, this.f_96539_, (this.f_96543_ - this.f_96547_.m_92852_(this.f_96539_)) / 2, 8, 0xFFFFFFFF, true);
        Component subtitle = subtitle();
        g.m_280614_(this.f_96547_, subtitle, (this.f_96543_ - this.f_96547_.m_92852_(subtitle)) / 2, 19, 0xFFA0A0A0, false);
        for (Header header : headers) {
            g.m_280614_(this.f_96547_, header.text(), left(), header.y() + 2, 0xFFE0C080, false);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
