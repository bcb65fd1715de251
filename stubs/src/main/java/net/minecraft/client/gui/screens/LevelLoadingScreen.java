// Stand-in for Minecraft's LevelLoadingScreen: shown while the world's spawn chunks load.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class LevelLoadingScreen extends Screen {
    public LevelLoadingScreen() { super(Component.m_237119_()); }
}
