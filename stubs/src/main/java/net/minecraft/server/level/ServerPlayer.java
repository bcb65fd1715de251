// Stand-in for Minecraft's ServerPlayer: its op level, its level and the chat lines sent to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameType;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int permissionLevel;
    private final List<Component> messages = new ArrayList<>();
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public MinecraftServer m_20194_() { return server; }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public ServerLevel serverLevel() { return m_284548_(); }

    public PlayerAdvancements getAdvancements() { return advancements; }

    public PlayerAdvancements m_8960_() { return advancements; }

    /** setGameMode */
    public boolean m_143403_(GameType mode) {
        gameMode = mode;
        return true;
    }

    @Override
    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }

    @Override
    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    /**
     * Checks the level set here, 0 by default, not the server's op list as Minecraft does.
     */
    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    @Override
    public void m_213846_(Component message) { messages.add(message); }

    /** The chat lines this player was sent, oldest first. */
    public List<Component> messages() { return messages; }

    public CommandSourceStack m_20203_() { return new CommandSourceStack(this, m_284548_(), permissionLevel, server); }
}
