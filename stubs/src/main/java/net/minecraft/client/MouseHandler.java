// Stand-in for Minecraft's MouseHandler: which buttons are held.
package net.minecraft.client;

public class MouseHandler {
    private boolean leftPressed;

    public boolean m_91560_() { return leftPressed; }

    public void setLeftPressed(boolean pressed) { leftPressed = pressed; }

    public boolean m_91584_() { return false; }
}
