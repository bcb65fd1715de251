// Stand-in for Minecraft's LocalPlayer: the client's own player.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final List<Component> shown = new ArrayList<>();

    public LocalPlayer(ClientLevel level, String name) { super(level, name); }

    @Override
    public void m_213846_(Component message) { shown.add(message); }

    public List<Component> shown() { return shown; }

    /** hasPermissions: the op level the integrated server gives this player. */
    @Override
    public boolean m_20310_(int level) {
        MinecraftServer server = Minecraft.m_91087_().m_91092_();
        ServerPlayer self = server == null ? null : server.m_6846_().m_11259_(m_20148_());
        return self != null && self.m_20310_(level);
    }
}
