// Stand-in for Minecraft's in-game HUD (Gui): its tick counter.
package net.minecraft.client.gui;

public class Gui {
    protected int f_92989_;

    public int m_93079_() { return f_92989_; }

    public void tick() { f_92989_++; }
}
