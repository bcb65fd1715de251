// Stand-in for Minecraft's client: the open screen, the local player and level, and the integrated server.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Screen f_91080_;
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Font f_91062_ = new Font();
    public final File f_91069_ = FMLPaths.GAMEDIR.get().toFile();
    private final WorldOpenFlows worldOpenFlows = new WorldOpenFlows();
    private final Thread renderThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public final Gui f_91065_ = new Gui();
    public final MouseHandler f_91067_ = new MouseHandler();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private float frameTime;
    private MinecraftServer singleplayerServer;
    private int guiWidth = 427;
    private int guiHeight = 240;
    private final Window window = new Window(guiWidth, guiHeight);
    private boolean pause;

    public static Minecraft m_91087_() { return INSTANCE; }

    public static Minecraft getInstance() { return INSTANCE; }

    /** setScreen: the old screen is told it is removed, the new one is sized and initialised. */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, guiWidth, guiHeight);
    }

    /** getOverlay: no overlay is shown here. */
    public Overlay m_91265_() { return null; }

    /** renderBuffers */
    public RenderBuffers m_91269_() { return renderBuffers; }

    public SoundManager m_91106_() { return soundManager; }

    public float m_91296_() { return frameTime; }

    public Window m_91268_() { return window; }

    /** execute: runs the task now on the render thread; from another thread it waits for runAllTasks. */
    public void m_6937_(Runnable task) {
        if (Thread.currentThread() == renderThread) task.run();
        else tasks.add(task);
    }

    /** runAllTasks: runs the tasks other threads handed to the render thread. */
    public void m_18699_() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public WorldOpenFlows m_231466_() { return worldOpenFlows; }
    /** execute: the host runs on the client thread, so the task runs at once. */
    public void execute(Runnable task) { task.run(); }

    public MinecraftServer m_91092_() { return singleplayerServer; }

    public void setSingleplayerServer(MinecraftServer server) { this.singleplayerServer = server; }

    public boolean m_91090_() { return singleplayerServer != null; }

    /** isPaused */
    public boolean m_91104_() { return pause; }
    private ClientPacketListener connection;

    public ClientPacketListener m_91403_() { return connection; }
}
