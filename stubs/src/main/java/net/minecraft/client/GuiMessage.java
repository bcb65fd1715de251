// Stand-in for Minecraft's GuiMessage and its wrapped Line.
package net.minecraft.client;

public record GuiMessage(int addedTime) {
    public record Line(int f_240350_) {
    }
}
