// Stand-in for Minecraft's client: the open screen, the local player and level, and the integrated server.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;

import net.minecraft.server.packs.resources.ResourceManager;

import net.minecraft.resources.ResourceLocation;

import net.minecraft.client.server.IntegratedServer;

import net.minecraft.client.resources.model.ModelManager;

import net.minecraft.client.renderer.texture.TextureManager;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;

import net.minecraft.client.renderer.LevelRenderer;

import net.minecraft.client.renderer.GameRenderer;

import net.minecraft.client.color.block.BlockColors;

import java.util.function.Function;

import java.util.Map;

import com.mojang.blaze3d.pipeline.TextureTarget;

import com.mojang.blaze3d.pipeline.RenderTarget;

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
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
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
    private IntegratedServer singleplayerServer;
    /**
     * Screens are always sized 427 by 240 here, not from the window's scaled size as in Minecraft.
     */
    private int guiWidth = 427;
    private int guiHeight = 240;
    private final Window window = new Window(guiWidth, guiHeight);
    /**
     * Never set, so m_91104_ always gives false; Minecraft updates it from the open screen in
     * single player.
     */
    private boolean pause;

    public static Minecraft m_91087_() { return INSTANCE; }

    public static Minecraft getInstance() { return INSTANCE; }

    /**
     * setScreen, as Forge patches it: ScreenEvent.Opening may swap or cancel the new screen, the old one is
     * closed (ScreenEvent.Closing) and told it is removed, the new one is sized and initialised.
     */
    public void m_91152_(Screen screen) {
        ScreenEvent.Opening opening = new ScreenEvent.Opening(f_91080_, screen);
        if (MinecraftForge.EVENT_BUS.post(opening)) return;
        screen = opening.getNewScreen();
        // A null screen stays null here; Minecraft puts in the title screen when no level is
        // loaded, or the death screen for a dying player.
        if (f_91080_ != null) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(f_91080_));
            f_91080_.m_7861_();
        }
        f_91080_ = this.screen = screen;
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

    public IntegratedServer m_91092_() { return singleplayerServer; }

    public void setSingleplayerServer(IntegratedServer server) { this.singleplayerServer = server; }

    public boolean m_91090_() { return singleplayerServer != null; }

    /** isPaused */
    public boolean m_91104_() { return pause; }
    private ClientPacketListener connection;

    public ClientPacketListener m_91403_() { return connection; }

    public final Options f_91066_ = new Options();
    public final Options options = f_91066_;
    public final GameRenderer f_91063_ = new GameRenderer();
    public final GameRenderer gameRenderer = f_91063_;
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final LevelRenderer levelRenderer = f_91060_;
    public final File gameDirectory = f_91069_;
    /**
     * Fixed at false on every host; Minecraft sets it from the operating system.
     */
    public static final boolean f_91002_ = false;
    public static final boolean ON_OSX = f_91002_;
    /** Readable-name copies of the level, player and screen, for the code that uses those names. */
    public ClientLevel level;
    /**
     * Only screen is kept equal to f_91080_, by m_91152_; level and player are separate from
     * f_91073_ and f_91074_, so each pair must be set together.
     */
    public LocalPlayer player;
    public Screen screen;
    private final TextureManager textureManager = new TextureManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockColors blockColors = new BlockColors();
    private final ModelManager modelManager = new ModelManager();
    private final ResourceManager resourceManager = (path, filter) -> Map.of();
    private final RenderTarget mainRenderTarget = new TextureTarget(427, 240, true, false);

    /** useShaderTransparency: Fabulous graphics. */
    public static boolean m_91085_() { return INSTANCE.f_91066_.m_232060_().m_231551_() == GraphicsStatus.FABULOUS; }

    public RenderTarget m_91385_() { return mainRenderTarget; }

    public RenderTarget getMainRenderTarget() { return m_91385_(); }

    public TextureManager m_91097_() { return textureManager; }

    public BlockRenderDispatcher m_91289_() { return blockRenderer; }

    public ResourceManager m_91098_() { return resourceManager; }

    public ResourceManager getResourceManager() { return m_91098_(); }

    public BlockColors m_91298_() { return blockColors; }

    public ModelManager m_91304_() { return modelManager; }

    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) { return modelManager.m_119428_(atlas)::m_118316_; }

    public boolean isPaused() { return m_91104_(); }

    public IntegratedServer getSingleplayerServer() { return m_91092_(); }

    /** getCameraEntity */
    public Entity m_91288_() { return f_91074_; }

    public Window getWindow() { return m_91268_(); }

    public int getFps() { return 0; }

    public void setScreen(Screen screen) { m_91152_(screen); }

    public void stop() {
    }
}
