// Stand-in for Minecraft's LocalPlayer: the client's own player.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final List<Component> shown = new ArrayList<>();

    public LocalPlayer(ClientLevel level, String name) { super(level, name); }

    @Override
    public void m_213846_(Component message) { shown.add(message); }

    public List<Component> shown() { return shown; }
}
