// Stand-in for Minecraft's Window: the GUI-scaled size that screens are laid out in.
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int m_85445_() { return guiScaledWidth; }

    public int m_85446_() { return guiScaledHeight; }

    /** getWindow: the native handle, 0 as none is open. */
    public long m_85439_() { return 0L; }

    public double m_85449_() { return 0.0; }
    public int m_85442_() { return 0; }
    public int m_85377_() { return 0; }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
}
