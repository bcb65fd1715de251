/*
 * A modal screen that walks a queued tutorial Entry page by page. `render` centres a TipCard for
 * the current page and keeps the link areas it returns. Mouse clicks are tested against those
 * areas from the last frame drawn, and keys move through the pages the same way. `next` advances
 * the page, and on the last page it closes the screen instead.
 */
package com.wellevo.linggango.linggango_tweaks.client.tutorial;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.glfw.GLFW;

/**
 * Shows a queued tutorial topic page by page. Space, enter or the right
 * arrow go forward, the left arrow goes back; skip or done close the screen.
 */
@OnlyIn(Dist.CLIENT)
public class TutorialScreen extends Screen {
    /**
     * Card width, and also the width the body text is wrapped to.
     */
    private static final int W = 190;

    private final TutorialClient.Entry entry;
    private int page;
    /**
     * Three nulls until the first render, so a click before then hits nothing.
     */
    private Rect2i[] links = new Rect2i[3];

    public TutorialScreen(TutorialClient.Entry entry) {
        super(Component.m_237115_("linggango_tweaks.tutorial." + entry.id()));
        this.entry = entry;
    }

    @Override
    protected void m_7856_() {
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(SoundEvents.f_11713_, 1.0F, 0.8F));
    }

    private void next() {
        // On the last page, moving forward closes the screen; otherwise the page index grows by
        // one.
        if (page == entry.pages().size() - 1) {
            m_7379_();
        } else {
            page++;
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        switch (keyCode) {
            case GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_RIGHT -> next();
            // Going back is clamped at the first page.
            case GLFW.GLFW_KEY_LEFT -> page = Math.max(0, page - 1);
            default -> {
                return super.m_7933_(keyCode, scanCode, modifiers);
            }
        }
        return true;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (links[2] != null && links[2].m_110087_((int) mx, (int) my)) {
            next();
        } else if (links[1] != null && links[1].m_110087_((int) mx, (int) my)) {
            m_7379_();
        } else if (links[0] != null && links[0].m_110087_((int) mx, (int) my)) {
            // The back link only exists when page > 0, so this cannot go below zero.
            page--;
        }
        // Clicks are always consumed, even outside the card.
        return true;
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen behind the card.
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x90000000);
        TutorialClient.Page current = entry.pages().get(page);
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237115_(current.body()), W);
        Component title = Component.m_237115_(current.title());
        // The height always counts an icon row and links, because draw is always given a next or
        // done label.
        int h = TipCard.height(lines.size(), true, true);
        int x = (this.f_96543_ - W) / 2;
        int y = (this.f_96544_ - h) / 2;
        // The last page swaps skip for nothing and next for done. The counter appears only for
        // topics with more than one page, for example "2/3".
        boolean last = page == entry.pages().size() - 1;
        links = TipCard.draw(g, this.f_96547_, x, y, W, h,
                current.icon(), title,
                entry.pages().size() > 1 ? (page + 1) + "/" + entry.pages().size() : null,
                lines,
                page > 0 ? Component.m_237115_("linggango_tweaks.tutorial.back") : null,
                last ? null : Component.m_237115_("linggango_tweaks.tutorial.skip"),
                Component.m_237115_(last ? "linggango_tweaks.tutorial.done" : "linggango_tweaks.tutorial.next"),
                mouseX, mouseY);
    }
}
