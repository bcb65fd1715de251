// Stand-in for Minecraft's MinecraftServer: the integrated server's levels, players and commands.
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;

import net.minecraft.world.level.GameRules;
import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.fml.loading.FMLPaths;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Thread serverThread = Thread.currentThread();
    private final Path worldDir;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** A server whose world is saved in "world" under the working folder. */
    public MinecraftServer() { this(FMLPaths.GAMEDIR.get().resolve("world")); }

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        for (ResourceKey<Level> key : new ResourceKey[] { Level.f_46428_, Level.f_46429_, Level.f_46430_ }) {
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    public PlayerList m_6846_() { return playerList; }

    public Commands m_129892_() { return commands; }

    /** getWorldPath: a folder or file inside the world's save folder. */
    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.m_78187_()).normalize(); }

    /** execute: runs the task now on the server thread; from another thread it waits for runAllTasks. */
    public void execute(Runnable task) {
        if (m_18695_()) task.run();
        else tasks.add(task);
    }

    /** runAllTasks: runs the tasks other threads handed to the server thread. */
    public void m_18699_() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public boolean m_18695_() { return Thread.currentThread() == serverThread; }

    public boolean m_129792_() { return true; }


    private int tickCount;

    public int m_129921_() { return tickCount; }

    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final GameRules gameRules = new GameRules();
    private GameProfile singleplayerProfile;

    public ServerAdvancementManager m_129889_() { return advancements; }

    public GameRules m_129900_() { return gameRules; }

    /** isSingleplayerOwner */
    public boolean m_7779_(GameProfile profile) {
        return singleplayerProfile != null && singleplayerProfile.getName().equals(profile.getName());
    }

    public void setSingleplayerProfile(GameProfile profile) { this.singleplayerProfile = profile; }

    public Commands getCommands() { return m_129892_(); }

    /** createCommandSourceStack: the server itself, at op level 4 in the overworld; its feedback goes to the console. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(null, m_129783_(), 4, this); }
}
