// Stand-in for Minecraft's PauseScreen: the game menu opened with Esc.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen(boolean showPauseMenu) { super(Component.m_237115_(showPauseMenu ? "menu.game" : "menu.paused")); }
}
