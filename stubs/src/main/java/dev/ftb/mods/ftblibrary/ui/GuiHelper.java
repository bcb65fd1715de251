// Stand-in for FTB Library's GuiHelper: scissor and shape drawing calls draw nothing.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Color4I;

import net.minecraft.client.gui.GuiGraphics;

public class GuiHelper {
    public static void setupDrawing() {
    }

    public static void pushScissor(BaseScreen screen, int x, int y, int w, int h) {
    }

    public static void popScissor(BaseScreen screen) {
    }

    public static void drawHollowRect(GuiGraphics graphics, int x, int y, int w, int h, Color4I color, boolean roundEdges) {
    }

    public static void drawGradientRect(GuiGraphics graphics, int x, int y, int w, int h, Color4I top, Color4I bottom) {
    }
}
