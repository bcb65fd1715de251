// Stand-in for Minecraft's GuiGraphics: draw calls are accepted and not rendered; blitted textures are kept.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Only String and Component text reaches drawn, and only the nine-argument blit reaches blitted;
 * the seven-argument blit, FormattedCharSequence text, fills, items and tooltips leave no record,
 * where Minecraft draws them all.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<ResourceLocation> blitted = new ArrayList<>();
    private final List<String> drawn = new ArrayList<>();

    public PoseStack m_280168_() { return pose; }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    public void m_280246_(float r, float g, float b, float a) {
    }

    public void m_280618_() {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
    }

    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        drawn.add(text);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        drawn.add(text.getString());
    }

    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) {
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        drawn.add(text);
        return x + font.m_92895_(text);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add(text);
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawn.add(text.getString());
        return x + font.m_92852_(text);
    }

    /** drawString */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        drawn.add(text.getString());
        return x + font.m_92852_(text);
    }

    /** blit */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        blitted.add(texture);
    }

    /** The textures blitted so far, in order. */
    public List<ResourceLocation> blitted() { return blitted; }

    /** The text drawn, in order. */
    public List<String> drawn() { return drawn; }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** fillGradient. */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    /** renderTooltip of an item. */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
    }

    /**
     * Gives back x as given, not x plus the text's width.
     */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return x; }

    public void m_280262_() {
    }
    public void m_280637_(int i, int i1, int i2, int i3, int i4) {
    }
    public void m_286007_(Runnable runnable) {
    }
    public int m_280182_() { return 0; }
    public int m_280206_() { return 0; }
}
