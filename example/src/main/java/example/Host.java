/*
 * Runs Forge's loading steps and a singleplayer game inside one process. get() builds the single
 * Host: load() scans the class path for mods.toml and neoforge.mods.toml files. It matches the
 * declared mod ids to classes carrying the Mod annotation, loads en_us language files, constructs
 * the mods and posts the setup and client-registration events on each mod bus. startServer then
 * loads server configs, posts the server events, reloads data and creates the client level and the
 * operator player. After that, callers drive the game through tick, type, run, pressKey,
 * reloadConfigs and reloadData. The mod maps keep scan order, which decides the order in which
 * every per-mod event is posted.
 */
package example;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.Commands;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/**
 * The example host: does Forge's part for a singleplayer game (client and integrated server in one
 * JVM). It loads every mod that META-INF/mods.toml lists, registers its subscribers, posts the setup
 * events, starts a stand-in world with one operator player, runs the game's ticks and runs typed lines
 * as that player's commands, printing the chat lines and screens that come back.
 */
public final class Host {
    /**
     * 1 second / 20 = 50,000,000 ns, so each tick is due 50 ms after the previous one.
     */
    private static final long TICK_NANOS = TimeUnit.SECONDS.toNanos(1) / 20;
    /**
     * This is only assigned inside the synchronized get().
     */
    private static Host instance;

    /**
     * Forge containers keyed by mod id, in scan order. postEachMod walks them in this order.
     */
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    /**
     * Maps each mod id to the name of its class carrying the Forge Mod annotation. Only ids
     * declared in a mods.toml beside that class are kept.
     */
    private final Map<String, String> modClasses = new LinkedHashMap<>();
    private final Map<String, String> neoModClasses = new LinkedHashMap<>();
    /**
     * Filled from both kinds of toml. A missing displayName is stored as null.
     */
    private final Map<String, String> displayNames = new LinkedHashMap<>();
    private final Map<String, net.neoforged.fml.ModContainer> neoMods = new LinkedHashMap<>();
    /**
     * Filled while Forge classes are scanned, with no check of the mod id. construct registers
     * only the entries whose modid matches the mod being built.
     */
    private final List<Subscriber> subscribers = new ArrayList<>();
    private IntegratedServer server;
    /**
     * Empty until RegisterClientCommandsEvent is posted at the end of startServer, so type() sends
     * every line to the server before then.
     */
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private ServerPlayer player;

    /**
     * The dists list holds the enum names of the annotation's array value. The scanner defaults it
     * to CLIENT when the annotation has none.
     */
    private record Subscriber(String className, String modId, String bus, List<String> dists) {
    }

    private Host() {
    }

    /** The one host of this JVM, loaded and started on first use. */
    public static synchronized Host get() {
        // The instance is assigned before load and startServer. A mod that calls get() on the
        // loading thread (the lock is reentrant) therefore receives a host whose server does not
        // exist yet.
        if (instance == null) {
            instance = new Host();
            instance.load();
            instance.startServer();
        }
        return instance;
    }

    public MinecraftServer server() { return server; }

    public ServerPlayer player() { return player; }

    public Minecraft client() { return Minecraft.m_91087_(); }

    /**
     * Forge ids come first, then NeoForge ids, each in scan order.
     */
    public List<String> modIds() {
        List<String> ids = new ArrayList<>(mods.keySet());
        ids.addAll(neoMods.keySet());
        return ids;
    }

    /**
     * Returns null for an unknown id and for NeoForge mods, which sit in neoMods instead.
     */
    public ModContainer mod(String modId) { return mods.get(modId); }

    // ---- loading, as Forge does it ----

    private void load() {
        try {
            scan();
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read the mods on the class path", e);
        }
        // Translations are filled before any mod is constructed, so text looked up during
        // construction already resolves.
        loadLanguage();
        // Every Forge container is added to ModList before the first constructor runs, so a mod
        // can find any other Forge mod while it is being built.
        for (String modId : modClasses.keySet()) {
            ModContainer container = new ModContainer(modId);
            container.setDisplayName(displayNames.get(modId));
            mods.put(modId, container);
            ModList.get().add(container);
        }
        for (String modId : modClasses.keySet()) construct(modId);
        for (String modId : neoModClasses.keySet()) constructNeoForge(modId);
        // Only Forge configs are loaded here, and SERVER configs wait for startServer. NeoForge
        // configs were already loaded in constructNeoForge.
        for (ModContainer container : mods.values()) {
            for (ModConfig config : container.getConfigs()) {
                if (config.getType() != ModConfig.Type.SERVER) loadConfig(container, config);
            }
        }
        // Method-reference suppliers give each mod a new event. The attributes event is a single
        // instance handed to every mod, so the mods' additions build up in it.
        postEachMod(FMLCommonSetupEvent::new);
        EntityAttributeModificationEvent attributes = new EntityAttributeModificationEvent();
        postEachMod(() -> attributes);
        postEachMod(RegisterKeyMappingsEvent::new);
        postEachMod(FMLClientSetupEvent::new);
        // Client registrations run after client setup and before FMLLoadCompleteEvent.
        startClient();
        postEachMod(FMLLoadCompleteEvent::new);
    }

    /** The client's start: the particle atlas, then the particle providers, entity renderers and shaders of every mod. */
    private void startClient() {
        Minecraft mc = Minecraft.m_91087_();
        // A new TextureAtlas is registered under TextureAtlas.f_118260_ before the particle event
        // is posted, so providers registered next are created after it exists.
        mc.m_91097_().m_118495_(TextureAtlas.f_118260_, new TextureAtlas(TextureAtlas.f_118260_));
        RegisterParticleProvidersEvent particles = new RegisterParticleProvidersEvent(new SpriteSet() { });
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        RegisterShadersEvent shaders = new RegisterShadersEvent(mc.m_91098_());
        // Each of these three events is one instance shared by all mods, in the order particles,
        // renderers, shaders.
        postEachMod(() -> particles);
        postEachMod(() -> renderers);
        postEachMod(() -> shaders);
    }

    /** Constructs a mod's @Mod class with its loading context active and registers its subscribers. */
    public Object construct(String modId) {
        ModContainer container = mods.get(modId);
        ModLoadingContext.get().setActiveContainer(container);
        try {
            Class<?> cls = Class.forName(modClasses.get(modId));
            Object mod = null;
            // A declared constructor taking exactly one FMLJavaModLoadingContext wins. Otherwise
            // the no-argument constructor is made accessible and used. A class with neither fails
            // with NoSuchMethodException, which is rethrown as IllegalStateException.
            for (Constructor<?> c : cls.getDeclaredConstructors()) {
                Class<?>[] params = c.getParameterTypes();
                if (params.length == 1 && params[0] == FMLJavaModLoadingContext.class) {
                    mod = c.newInstance(FMLJavaModLoadingContext.get());
                }
            }
            if (mod == null) {
                Constructor<?> c = cls.getDeclaredConstructor();
                c.setAccessible(true);
                mod = c.newInstance();
            }
            container.setMod(mod);
            // Only subscribers for this mod whose dists include CLIENT are registered. The MOD bus
            // means this container's bus; any other value means MinecraftForge.EVENT_BUS.
            // Subscribers whose modid matches no Forge mod are never registered.
            for (Subscriber s : subscribers) {
                if (s.modId().equals(modId) && s.dists().contains("CLIENT")) {
                    Class<?> target = Class.forName(s.className());
                    ("MOD".equals(s.bus()) ? container.getEventBus() : MinecraftForge.EVENT_BUS).register(target);
                }
            }
            return mod;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e);
        } finally {
            // The active container is cleared even when construction fails, so later code does not
            // run under this mod.
            ModLoadingContext.get().setActiveContainer(null);
        }
    }

    /** Constructs a NeoForge mod as NeoForge does, with its own mod bus and container, then loads its configs. */
    private void constructNeoForge(String modId) {
        // The container is added to neoMods before construction. The class must have a public
        // constructor taking (IEventBus, ModContainer), because getConstructor finds only public
        // ones.
        net.neoforged.fml.ModContainer container = new net.neoforged.fml.ModContainer(modId);
        neoMods.put(modId, container);
        try {
            Class<?> cls = Class.forName(neoModClasses.get(modId));
            container.setMod(cls.getConstructor(IEventBus.class, net.neoforged.fml.ModContainer.class).newInstance(container.getEventBus(), container));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e);
        }
        // Configs the mod registered in its constructor are loaded right away, with the Loading
        // event posted on its own bus, before any Forge setup event.
        for (net.neoforged.fml.config.ModConfig config : container.getConfigs()) {
            config.load(FMLPaths.CONFIGDIR.get());
            container.getEventBus().post(new net.neoforged.fml.event.config.ModConfigEvent.Loading(config));
        }
    }

    private void loadConfig(ModContainer container, ModConfig config) {
        config.load(FMLPaths.CONFIGDIR.get());
        postOnModBus(container, new ModConfigEvent.Loading(config));
    }

    /** Re-reads a mod's config files from disk and posts the reloading event, as the file watcher would. */
    public void reloadConfigs(String modId) {
        // A NeoForge id is checked first, and Reloading events go on that mod's own bus. Unlike
        // the first load, SERVER configs are reloaded here too.
        if (neoMods.containsKey(modId)) {
            for (net.neoforged.fml.config.ModConfig config : neoMods.get(modId).getConfigs()) {
                config.load(FMLPaths.CONFIGDIR.get());
                neoMods.get(modId).getEventBus().post(new net.neoforged.fml.event.config.ModConfigEvent.Reloading(config));
            }
            return;
        }
        ModContainer container = mods.get(modId);
        for (ModConfig config : container.getConfigs()) {
            config.load(FMLPaths.CONFIGDIR.get());
            postOnModBus(container, new ModConfigEvent.Reloading(config));
        }
    }

    private void postEachMod(java.util.function.Supplier<? extends Event> event) {
        // event.get() is called once per mod, so the supplier decides whether mods share one
        // instance.
        for (ModContainer container : mods.values()) postOnModBus(container, event.get());
    }

    /** Posts an event on one mod's own bus, with that mod active. */
    public void postOnModBus(ModContainer container, Event event) {
        // Handlers see this mod through ModLoadingContext.get() while the event runs. The finally
        // block resets it even if a handler throws.
        ModLoadingContext.get().setActiveContainer(container);
        try {
            container.getEventBus().post(event);
        } finally {
            ModLoadingContext.get().setActiveContainer(null);
        }
    }

    private void scan() throws IOException, URISyntaxException {
        scan("META-INF/mods.toml", "Lnet/minecraftforge/fml/common/Mod;", modClasses);
        scan("META-INF/neoforge.mods.toml", "Lnet/neoforged/fml/common/Mod;", neoModClasses);
    }

    private void scan(String tomlName, String modAnnotation, Map<String, String> into) throws IOException, URISyntaxException {
        // This finds every resource of this name on the class path, at most one per jar or
        // directory root.
        Enumeration<URL> tomls = Host.class.getClassLoader().getResources(tomlName);
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            Config toml;
            try (InputStream in = url.openStream()) {
                toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            List<String> declared = new ArrayList<>();
            // The "mods" array of tables supplies each modId and displayName.
            List<Config> entries = toml.get("mods");
            for (Config entry : entries) {
                declared.add(entry.get("modId"));
                displayNames.put(entry.get("modId"), entry.get("displayName"));
            }
            Map<String, String> annotated = new LinkedHashMap<>();
            // Annotations are read from every class beside this toml. Only ids the toml declares
            // are kept, so an annotated class with an undeclared id is ignored, and a declared id
            // without a class is dropped.
            for (byte[] bytes : classesBeside(url)) readAnnotations(bytes, annotated, modAnnotation);
            for (String modId : declared) {
                if (annotated.containsKey(modId)) into.put(modId, annotated.get(modId));
            }
        }
    }

    private static List<byte[]> classesBeside(URL tomlUrl) throws IOException, URISyntaxException {
        List<byte[]> out = new ArrayList<>();
        // For a jar, every .class entry in the whole jar is read. For a directory, two getParent
        // calls go from META-INF/mods.toml up to the root that holds META-INF, and every class
        // file below it is read.
        if ("jar".equals(tomlUrl.getProtocol())) {
            forEachJarEntry(tomlUrl, name -> name.endsWith(".class"), (name, bytes) -> out.add(bytes));
        } else {
            Path root = Paths.get(tomlUrl.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    out.add(Files.readAllBytes(p));
                }
            }
        }
        return out;
    }

    private void readAnnotations(byte[] bytes, Map<String, String> annotated, String modAnnotation) {
        ClassReader reader = new ClassReader(bytes);
        String className = reader.getClassName().replace('/', '.');
        // With SKIP_CODE and only visitAnnotation overridden, just class-level annotations are
        // seen. Annotations on methods and fields are skipped.
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (modAnnotation.equals(descriptor)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            // The annotation's value attribute is the mod id. If two classes name
                            // the same id, the later one replaces the earlier.
                            if ("value".equals(name)) annotated.put((String) value, className);
                        }
                    };
                }
                // Subscriber annotations are collected only during the Forge scan. Until visited,
                // modid is "" and bus is FORGE.
                if ("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;".equals(descriptor) && "Lnet/minecraftforge/fml/common/Mod;".equals(modAnnotation)) {
                    String[] modId = { "" };
                    String[] bus = { "FORGE" };
                    List<String> dists = new ArrayList<>();
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            if ("modid".equals(name)) modId[0] = (String) value;
                        }

                        @Override
                        public void visitEnum(String name, String descriptor, String value) {
                            if ("bus".equals(name)) bus[0] = value;
                        }

                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            // Every enum inside any array attribute is added to dists; here that
                            // is the value array of Dist names.
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String n, String d, String value) { dists.add(value); }
                            };
                        }

                        @Override
                        public void visitEnd() {
                            if (dists.isEmpty()) dists.add("CLIENT");
                            // The subscriber is recorded once the annotation is fully read,
                            // whatever mod declared it.
                            subscribers.add(new Subscriber(className, modId[0], bus[0], dists));
                        }
                    };
                }
                return null;
            }
        }, ClassReader.SKIP_CODE);
    }

    private void loadLanguage() {
        Gson gson = new Gson();
        try {
            // Each resource root holding an assets folder is searched, whether a jar or a
            // directory.
            Enumeration<URL> urls = Host.class.getClassLoader().getResources("assets");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    // Entries are searched across the whole jar. The name filter keeps only
                    // assets/<namespace>/lang/en_us.json files.
                    forEachJarEntry(url, name -> name.startsWith("assets/") && name.endsWith("/lang/en_us.json"),
                            (name, bytes) -> Language.m_128107_().putAll(gson.<Map<String, String>>fromJson(
                                    new String(bytes, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType())));
                    continue;
                }
                if (!"file".equals(url.getProtocol())) continue;
                try (Stream<Path> files = Files.walk(Paths.get(url.toURI()))) {
                    // Path.endsWith compares whole name elements, so only files named en_us.json
                    // directly inside a lang folder match.
                    for (Path p : (Iterable<Path>) files.filter(f -> f.endsWith(Paths.get("lang", "en_us.json")))::iterator) {
                        Map<String, String> entries = gson.fromJson(Files.readString(p), new TypeToken<Map<String, String>>() { }.getType());
                        // Later files overwrite keys set by earlier ones.
                        Language.m_128107_().putAll(entries);
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
    }

    /** Reads each file entry of the jar behind a jar: URL whose name is wanted, and hands on its name and bytes. */
    private static void forEachJarEntry(URL url, java.util.function.Predicate<String> wanted,
            java.util.function.BiConsumer<String, byte[]> use) throws IOException {
        // The JarFile covers the whole jar, not just the entry the URL points to, so the predicate
        // must do all the filtering.
        try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                JarEntry entry = e.nextElement();
                if (entry.isDirectory() || !wanted.test(entry.getName())) continue;
                try (InputStream in = jar.getInputStream(entry)) {
                    use.accept(entry.getName(), in.readAllBytes());
                }
            }
        }
    }

    // ---- the integrated server and its player ----

    private void startServer() {
        server = new IntegratedServer();
        // The server is made current before server configs load, so config handlers can already
        // reach it.
        ServerLifecycleHooks.setCurrentServer(server);
        for (ModContainer container : mods.values()) {
            for (ModConfig config : container.getConfigs()) {
                if (config.getType() == ModConfig.Type.SERVER) loadConfig(container, config);
            }
        }
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        // Commands are registered on the dispatcher from server.m_129892_().m_82094_() before
        // ServerStartingEvent and the data reload.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_(), Commands.CommandSelection.INTEGRATED));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        reloadData();

        Minecraft mc = Minecraft.m_91087_();
        mc.setSingleplayerServer(server);
        // The readable and the f_ fields are assigned the same object, so mod code using either
        // name sees one level.
        mc.f_91073_ = mc.level = new ClientLevel(Level.f_46428_);
        mc.f_91074_ = mc.player = new LocalPlayer(mc.f_91073_, "Dev");
        mc.f_91073_.addEntity(mc.f_91074_);
        // The server-side player gets op level 4 and the UUID of the local player.
        player = addPlayer("Dev", 4, mc.f_91074_.m_20148_());
        server.setSingleplayerProfile(player.m_36316_());
        // Client commands are registered last, after the player exists.
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
    }

    /** Runs a typed line through the client-side commands, as Forge's client command handler does; returns the lines the local player was shown. */
    public List<String> runClient(String line) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        // Only messages added from here on are returned. A syntax error is also shown to the local
        // player, so it appears in the result and in main's output.
        int before = local.shown().size();
        try {
            // Client commands run with the server player's m_20203_() source, the same source that
            // run uses.
            clientCommands.execute(line, player.m_20203_());
        } catch (CommandSyntaxException e) {
            local.m_213846_(Component.m_237113_(e.getMessage()));
        }
        List<String> out = new ArrayList<>();
        for (Component c : local.shown().subList(before, local.shown().size())) out.add(c.getString());
        return out;
    }

    /**
     * A data reload: NeoForge mods add their reload listeners, which then read the data packs' resources
     * (each data/ folder on the class path, as a pack).
     */
    public void reloadData() {
        // The post returns the event with the listeners the NeoForge mods added.
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent());
        for (PreparableReloadListener listener : event.getListeners()) {
            // The barrier completes at once, and both executors run tasks inline. Each listener
            // therefore finishes on this thread, one after another, reading resources through
            // listData.
            listener.reload(CompletableFuture::completedFuture, Host::listData, null, null, Runnable::run, Runnable::run).join();
        }
    }

    /**
     * Given the folder "tips", the jar entry data/mymod/tips/a.json becomes mymod:tips/a.json, so
     * ids keep the folder. When two roots hold the same id, the later root wins.
     */
    private static Map<ResourceLocation, Resource> listData(String folder, java.util.function.Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
        try {
            for (URL url : java.util.Collections.list(Host.class.getClassLoader().getResources("data"))) {
                if ("jar".equals(url.getProtocol())) {
                    forEachJarEntry(url, name -> name.matches("data/[^/]+/" + java.util.regex.Pattern.quote(folder) + "/.+"), (name, bytes) -> {
                        String[] parts = name.substring("data/".length()).split("/", 2);
                        ResourceLocation id = new ResourceLocation(parts[0], parts[1]);
                        // The bytes are already read, so each open returns a new stream over the
                        // same array.
                        if (filter.test(id)) found.put(id, new Resource(() -> new ByteArrayInputStream(bytes)));
                    });
                    continue;
                }
                if (!"file".equals(url.getProtocol())) continue;
                Path data = Paths.get(url.toURI());
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        Path rel = data.relativize(p);
                        // Files directly inside data/ have no namespace folder and are skipped.
                        if (rel.getNameCount() < 2) continue;
                        // File separators are turned into '/' so ids match those built from jar
                        // entries.
                        String path = rel.subpath(1, rel.getNameCount()).toString().replace('\\', '/');
                        ResourceLocation id = new ResourceLocation(rel.getName(0).toString(), path);
                        // The trailing '/' makes "tips" match tips/x but not tipsextra/x.
                        // Directory resources open the file again each time they are read.
                        if (path.startsWith(folder + "/") && filter.test(id)) found.put(id, new Resource(() -> Files.newInputStream(p)));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read the data packs", e);
        }
        return found;
    }

    /** Adds a player to the overworld with the given op level. */
    public ServerPlayer addPlayer(String name, int permissionLevel) { return addPlayer(name, permissionLevel, UUID.randomUUID()); }

    private ServerPlayer addPlayer(String name, int permissionLevel, UUID uuid) {
        ServerPlayer p = new ServerPlayer(server, server.m_129783_(), name);
        p.m_20084_(uuid);
        p.setPermissionLevel(permissionLevel);
        // The player is in the player list and in the level before PlayerLoggedInEvent, so login
        // handlers find it in both.
        server.m_6846_().m_11314_().add(p);
        server.m_129783_().m_7967_(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    /** Runs a typed line as the given player's command; returns the chat lines it was sent. */
    public List<String> runAs(ServerPlayer who, String line) {
        // Only messages added while the command runs are returned. Anything sent later by tasks or
        // ticks shows up only in main's printing.
        int before = who.messages().size();
        server.m_129892_().m_230957_(who.m_20203_(), line);
        List<String> out = new ArrayList<>();
        for (Component c : who.messages().subList(before, who.messages().size())) out.add(c.getString());
        return out;
    }

    /** Runs a typed line as the operator player; returns the chat lines it was sent. */
    public List<String> run(String line) { return runAs(player, line); }

    public Screen screen() { return Minecraft.m_91087_().f_91080_; }

    /** One game tick: the server's, then the client's, as their threads run them 20 times a second. */
    public void tick() {
        serverTick();
        clientTick();
    }

    /**
     * One server tick: the tasks handed to the server thread, then Forge's ServerTickEvent, start and end,
     * around each level's LevelTickEvent and each player's PlayerTickEvent.
     */
    public void serverTick() {
        // Tasks queued for the server run before any tick event.
        server.m_18699_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        for (ServerLevel level : server.m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        // A copy of the player list is iterated, so handlers that add or remove players during the
        // loop do not disturb it.
        for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
    }

    /**
     * One client tick: the tasks handed to the client thread, then Forge's ClientTickEvent, start and end. The
     * readable {@code level} and {@code player} are the same fields as {@code f_91073_} and {@code f_91074_} in
     * the game, so they are set to what those hold.
     */
    public void clientTick() {
        Minecraft mc = Minecraft.m_91087_();
        // Queued client tasks run first. The readable fields are refreshed afterwards, so
        // ClientTickEvent handlers see what those tasks left in f_91073_ and f_91074_.
        mc.m_18699_();
        mc.level = mc.f_91073_;
        mc.player = mc.f_91074_;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * Runs a line as the player types it: one whose first word is a client command (registered through
     * RegisterClientCommandsEvent) on the client, as Forge's client command handler does, any other on the server.
     */
    public void type(String line) {
        // A leading slash is stripped for the client lookup, so "/tips next" checks the command
        // "tips". A line sent to the server keeps its slash.
        String command = line.startsWith("/") ? line.substring(1) : line;
        if (clientCommands.getRoot().getChild(command.split(" ", 2)[0]) != null) runClient(command);
        else run(line);
    }

    /** The player presses a key (GLFW key code); the mappings bound to it see the click on the next client tick. */
    public void pressKey(int key) {
        KeyMapping.click(key);
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, 1, 0));
        // This extra client tick lets mappings see the click at once, outside main's 50 ms
        // schedule.
        clientTick();
    }

    /**
     * Loads the mods, starts the world and runs the game at 20 ticks a second, running each typed line between
     * ticks and printing the chat lines and the title of each new screen as they come.
     */
    public static void main(String[] args) throws InterruptedException {
        Host host = get();
        System.out.println("Loaded mods: " + String.join(", ", host.modIds()));
        System.out.println("Type a command as player " + host.player.getScoreboardName() + " (operator); end with Ctrl-D.");
        // An empty Optional marks the end of input, because poll uses null to report a timeout.
        // Three cases can then be told apart: no line yet, a line, and end.
        BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = in.readLine()) != null; ) lines.add(Optional.of(line));
            } catch (IOException e) {
                System.err.println("Could not read standard input: " + e.getMessage());
            }
            lines.add(Optional.empty());
        }, "stdin");
        // As a daemon, the reader thread, which may still be blocked in readLine, does not keep
        // the JVM alive after main returns.
        reader.setDaemon(true);
        reader.start();
        // The two lists are held directly, and the counts below record how many lines were
        // printed. Lines added during ticks or commands are therefore each printed once.
        List<Component> chat = host.player.messages();
        List<Component> shown = host.client().f_91074_.shown();
        int chatSeen = 0;
        int shownSeen = 0;
        Screen screenSeen = null;
        long next = System.nanoTime();
        while (true) {
            // The wait lasts until the next tick is due. A typed line runs at once without moving
            // the deadline. When the loop is behind, the timeout is 0, and ticks run back to back
            // while next advances by 50 ms each time until it catches up.
            Optional<String> line = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == null) {
                host.tick();
                next += TICK_NANOS;
            } else if (line.isEmpty()) {
                // Input has ended, and returning from main ends the program.
                return;
            } else if (!line.get().isBlank()) {
                host.type(line.get().trim());
            }
            for (; chatSeen < chat.size(); chatSeen++) System.out.println("[chat] " + chat.get(chatSeen).getString());
            for (; shownSeen < shown.size(); shownSeen++) System.out.println("[chat] " + shown.get(shownSeen).getString());
            Screen now = host.screen();
            // Each screen change is printed once. Closing to null and reopening the same screen
            // prints it again.
            if (now != null && now != screenSeen) System.out.println("[screen] " + now.m_96636_().getString());
            screenSeen = now;
        }
    }
}
