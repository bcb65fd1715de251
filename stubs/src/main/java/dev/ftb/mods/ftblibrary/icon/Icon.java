// Stand-in for FTB Library's Icon: something drawable in a box; drawing draws nothing.
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.client.gui.GuiGraphics;

public class Icon {
    public void draw(GuiGraphics graphics, int x, int y, int w, int h) {
    }

    public Icon withColor(Color4I color) { return this; }
}
