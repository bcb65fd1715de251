// Stand-in for Minecraft's LocalPlayer: the client's own player.
package net.minecraft.client.player;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends AbstractClientPlayer {
    private final List<Component> shown = new ArrayList<>();

    public LocalPlayer(ClientLevel level, String name) { super(level, name); }

    /**
     * Stores the message in shown instead of adding it to the chat window.
     */
    @Override
    public void m_213846_(Component message) { shown.add(message); }

    public List<Component> shown() { return shown; }

    /** hasPermissions: the op level the integrated server gives this player. */
    @Override
    public boolean m_20310_(int level) {
        // Asks the integrated server, so with no server it answers false; Minecraft reads the
        // level the server last sent.
        MinecraftServer server = Minecraft.m_91087_().m_91092_();
        ServerPlayer self = server == null ? null : server.m_6846_().m_11259_(m_20148_());
        return self != null && self.m_20310_(level);
    }

    public int m_146903_() { return (int) Math.floor(m_20185_()); }
    public int m_146904_() { return (int) Math.floor(m_20186_()); }
    public int m_146907_() { return (int) Math.floor(m_20189_()); }
    public double getX() { return m_20185_(); }
    public double getEyeY() { return m_20188_(); }
    public double getZ() { return m_20189_(); }
    public ItemStack getMainHandItem() { return m_21205_(); }
    public ItemStack getOffhandItem() { return m_21206_(); }
    public float m_146889_() { return 0f; }
    public double getY() { return m_20186_(); }
    public int getBlockX() { return m_146903_(); }
    public int getBlockZ() { return m_146907_(); }
    public Vec3 getEyePosition() { return m_146892_(); }
    public boolean hasEffect(MobEffect mobEffect) { return false; }
    public void setYRot(float f) {
    }
    public float yRotO;
    public float getYRot() { return 0f; }
}
