// Stand-in for Minecraft's DatapackLoadFailureScreen: shown when a world's data packs fail to load.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DatapackLoadFailureScreen extends Screen {
    private final Runnable callback;

    public DatapackLoadFailureScreen(Runnable callback) {
        super(Component.m_237115_("datapackFailure.title"));
        this.callback = callback;
    }
}
