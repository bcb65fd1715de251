// Stand-in for FTB Library's Theme: text metrics; drawing calls draw nothing.
package dev.ftb.mods.ftblibrary.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Theme {
    public int getStringWidth(Component text) { return Minecraft.m_91087_().f_91062_.m_92852_(text); }

    public int drawString(GuiGraphics graphics, Object text, int x, int y) {
        return x + (text instanceof Component c ? getStringWidth(c) : Minecraft.m_91087_().f_91062_.m_92895_(String.valueOf(text)));
    }

    public void drawContextMenuBackground(GuiGraphics graphics, int x, int y, int w, int h) {
    }
}
