/*
 * Plays a capture script from a text file, one batch of steps per client tick, and times named GPU
 * passes. onCaptureHookTick reads the steps in order and runs commands, changes options, drives
 * the open screen and starts effects. Some steps only set static fields that the render-tick
 * handlers read: sway swings the yaw each frame, burst saves and logs a set number of frames, and
 * skytex draws the clouds into a side target after the sky stage. The ticks counter lets burst
 * frames log whether a client tick happened since the previous frame. probeBegin and probeEnd wrap
 * a pass in a GPU timer query and store smoothed costs in COSTS; the query slot for a name moves
 * on only in probeEnd.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client;

import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.AtmosphereKeybinds;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.AtmosphereScreen;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Birds;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.NetherDust;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.NetherFx;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Ripples;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Wake;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Wind;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WindSway;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.opengl.GL11;

@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class CaptureHook {
    private CaptureHook() {
    }

    /**
     * A relative path, so it resolves against the process working directory.
     */
    private static final Path SCRIPT = Path.of("lta_capture.txt");
    /**
     * Stays null until the first client tick ends, then is read once; a missing or unreadable file
     * gives an empty list, and no step runs for the rest of the session because the file is never
     * read again.
     */
    private static List<String> steps;
    /**
     * Position of the next line to read; blank and comment lines also move it on.
     */
    private static int index;
    /**
     * Client ticks left to skip. After "wait 3" the next three ticks count it down to 0 and
     * return, and the steps resume on the fourth tick.
     */
    private static int waiting;
    /**
     * Command run again on every client tick while set, including ticks spent waiting; a "pin -"
     * step clears it.
     */
    private static String pin;

    /**
     * False until a "gui on" step, so the HUD stays hidden while a script plays.
     */
    private static boolean showGui;

    /**
     * One of the two conditions that probing() checks; a "probes off" step turns timing off even
     * under a script.
     */
    private static boolean probes = true;

    /**
     * Frames still to save; it counts down by one each frame, while burstIndex counts up from 0 to
     * number the files.
     */
    private static int burst;
    private static int burstIndex;
    private static String burstName;
    /**
     * Client ticks seen at END phase, counted even when no script plays.
     */
    private static long ticks;

    /**
     * Sway amplitude in degrees of yaw and frequency in cycles per second, set by a sway step and
     * read every frame.
     */
    private static float swayAmp;
    private static float swayHz;
    private static float swayBase;
    /**
     * Start and end of the sway window, in the same nanosecond clock as Util.getNanos.
     */
    private static long swayStart;
    private static long swayEnd;

    /**
     * While a sway step runs, swings the player's yaw on a sine around the yaw it
     * started from, setting the previous yaw too so the frame is not interpolated.
     */
    @SubscribeEvent
    public static void onCaptureHookSway(TickEvent.RenderTickEvent event) {
        Minecraft mc = Minecraft.getInstance();
        long now = net.minecraft.Util.getNanos();
        if (event.phase != TickEvent.Phase.START || mc.player == null || now > swayEnd) {
            return;
        }
        // Seconds since the sway began. With amp 10, Hz 0.5 and t = 0.5 s, the sine argument is
        // 0.5·0.5·2π = π/2, so the yaw is the base plus 10.
        float t = (now - swayStart) / 1_000_000_000f;
        float yaw = swayBase + swayAmp * (float)Math.sin(t * swayHz * Math.PI * 2.0);
        mc.player.setYRot(yaw);
        mc.player.yRotO = yaw;
    }

    /**
     * Value of ticks at the previous burst frame.
     */
    private static long seenTicks;

    /** Burst saves every rendered frame while it runs and logs the wind state each
     *  frame saw, and whether a client tick happened since the previous frame. */
    @SubscribeEvent
    public static void onCaptureHookFrame(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.END || burst <= 0) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // True when at least one client tick ended between this frame and the previous burst
        // frame.
        boolean ticked = ticks != seenTicks;
        seenTicks = ticks;
        // The index is padded to three digits: name "gust" and index 7 give "gust_007.png".
        Screenshot.grab(mc.gameDirectory, String.format("%s_%03d.png", burstName, burstIndex),
                mc.getMainRenderTarget(), c -> {});
        var w = WindSway.WIND;
        var g = WindSway.GUST;
        Diagnostics.LOG.info("[capture] frame {} {} ticked {} pt {} wind {} {} {} {} gust {} {} flow {} storm {} uploads {} tagged {}",
                burstName, burstIndex, ticked, String.format("%.3f", event.renderTickTime), w[0], w[1], w[2], w[3], g[0], g[3], WindSway.FLOW[0], WindSway.CAMERA[3], WindSway.uploads, WindSway.tagged);
        // Cleared after each log line, so every line reports only the uploads of its own frame.
        WindSway.uploads = 0;
        burstIndex++;
        burst--;
    }

    private static boolean skyTexture;
    private static TextureTarget skyTarget;

    /**
     * Starts at a value the first check does not match against tickCount.
     */
    private static int skyTick = Integer.MIN_VALUE;

    /** With skytex on, after the sky stage draws the clouds into a side target whose
     *  colour and depth were cleared first, then rebinds the main target. */
    public static void onCaptureHookStage(net.minecraftforge.client.event.RenderLevelStageEvent event) {
        if (!skyTexture || event.getStage() != net.minecraftforge.client.event.RenderLevelStageEvent.Stage.AFTER_SKY) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.tickCount == skyTick) {
            return; // only once per client tick
        }
        skyTick = mc.player.tickCount;
        // Built on first use at the window size of that moment.
        if (skyTarget == null) {
            skyTarget = new TextureTarget(mc.getWindow().getWidth(), mc.getWindow().getHeight(),
                    true, Minecraft.ON_OSX);
        }
        skyTarget.bindWrite(true);
        // Clearing both buffers first keeps the clouds drawn on an earlier tick out of this
        // capture.
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        var cam = event.getCamera().getPosition();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        mc.levelRenderer.renderClouds(event.getPoseStack(), event.getProjectionMatrix(),
                event.getPartialTick(), cam.x, cam.y, cam.z);
        // Binds the main target again so the rest of the level renders into it rather than the
        // side target.
        mc.getMainRenderTarget().bindWrite(true);
    }


    /** Plays the capture script: runs steps each client tick until a wait or the end. */
    public static void onCaptureHookTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Counted before any early return, so burst frames can tell ticks apart even when no
        // script plays.
        ticks++;
        Minecraft mc = Minecraft.getInstance();
        if (steps == null) {
            try {
                steps = Files.exists(SCRIPT) ? Files.readAllLines(SCRIPT) : new ArrayList<>();
            } catch (Exception e) {
                steps = new ArrayList<>();
            }
        }
        if (steps.isEmpty() || mc.level == null || mc.player == null) {
            return;
        }
        var server = mc.getSingleplayerServer();
        if (server == null) {
            return;
        }
        // Set on every tick, so a "gui" step takes effect on the next tick and holds from then on.
        mc.options.hideGui = !showGui; // HUD shown only when the script asks for it
        if (pin != null) {
            // Runs before the wait check, so a pinned command repeats through waits and after the
            // script ends.
            run(server, pin);
        }
        if (waiting > 0) {
            waiting--;
            return;
        }
        // Steps run one after another within the same tick until a wait, a quit or the end of the
        // list. After the end, only the pin and the HUD setting are applied each tick.
        while (index < steps.size()) {
            String line = steps.get(index++).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The first word is the step name and the rest is its argument: "sway 15 0.25 4" gives
            // op "sway" and arg "15 0.25 4".
            int sp = line.indexOf(' ');
            String op = sp < 0 ? line : line.substring(0, sp);
            String arg = sp < 0 ? "" : line.substring(sp + 1).trim();
            switch (op) {
                // Unlike once, the command output is not suppressed, so its feedback still
                // appears.
                case "log" -> server.execute(() -> server.getCommands().performPrefixedCommand(
                        server.createCommandSourceStack(), arg));
                case "once" -> run(server, arg);
                case "wait" -> {
                    waiting = Integer.parseInt(arg);
                    return;
                }
                case "set" -> set(arg);
                case "sway" -> {
                    String[] a = arg.split(" ");
                    swayAmp = Float.parseFloat(a[0]);
                    swayHz = Float.parseFloat(a[1]);
                    swayBase = mc.player.getYRot();
                    swayStart = net.minecraft.Util.getNanos();
                    // The third value is a duration in seconds: 4 gives an end 4,000,000,000 ns
                    // after the start.
                    swayEnd = swayStart + (long) (Float.parseFloat(a[2]) * 1_000_000_000f);
                }
                case "burst" -> {
                    String[] a = arg.split(" ");
                    burstName = a[1];
                    burstIndex = 0;
                    // The count is set after the name and index, and the frame handler checks only
                    // the count.
                    burst = Integer.parseInt(a[0]);
                }
                case "pin" -> pin = arg.equals("-") ? null : arg;
                case "ripple" -> {
                    String[] a = arg.split(" ");
                    Ripples.emit(Double.parseDouble(a[0]), Double.parseDouble(a[1]),
                            Double.parseDouble(a[2]), Float.parseFloat(a[3]), 1f);
                }
                case "splash" -> {
                    String[] a = arg.split(" ");
                    Wake.splash(Double.parseDouble(a[0]), Double.parseDouble(a[1]),
                            Double.parseDouble(a[2]), Float.parseFloat(a[3]), 1f);
                }
                case "storm" -> NetherDust.startStorm();
                case "lava" -> NetherFx.capture(arg);
                case "birds" -> Birds.capture(arg);
                case "fpscap" -> {
                    mc.options.enableVsync().set(false);
                    mc.options.framerateLimit().set(Integer.parseInt(arg));
                }
                case "skytex" -> skyTexture = arg.equals("on");
                case "gui" -> showGui = arg.equals("on");
                case "probes" -> probes = arg.equals("on");
                case "freeze" -> WindSway.frozen = arg.equals("on");
                // "off" passes NaN to Wind.pin; any other argument is parsed as a float.
                case "wind" -> Wind.pin(arg.equals("off") ? Float.NaN : Float.parseFloat(arg));
                // The argument is upper-cased to match the enum name, so "fancy" selects FANCY; a
                // name with no matching constant throws.
                case "clouds" -> mc.options.cloudStatus().set(
                        CloudStatus.valueOf(arg.toUpperCase(java.util.Locale.ROOT)));
                case "luma" -> {
                    // Flips a LumalightConfig option by field name.
                    try {
                        String[] kv = arg.split(" ");
                        Object value = Class.forName("com.wellevo.linggango.linggango_tweaks"
                                        + ".config.LumalightConfig").getField(kv[0]).get(null);
                        value.getClass().getMethod("set", Object.class).invoke(value,
                                Boolean.parseBoolean(kv[1]));
                        Diagnostics.LOG.info("[capture] luma {}", arg);
                    } catch (ReflectiveOperationException e) {
                        Diagnostics.LOG.error("[capture] luma failed", e);
                    }
                }
                case "fogocc" -> {
                    // Toggles Sodium's fog occlusion option by reflection.
                    try {
                        Object options = Class.forName("me.jellysquid.mods.sodium.client.SodiumClientMod")
                                .getMethod("options").invoke(null);
                        Object performance = options.getClass().getField("performance").get(options);
                        performance.getClass().getField("useFogOcclusion")
                                .setBoolean(performance, arg.equals("on"));
                        // Reloads all chunks so the changed option applies to geometry already
                        // built.
                        mc.levelRenderer.allChanged();
                        Diagnostics.LOG.info("[capture] fogocc {}", arg);
                    } catch (ReflectiveOperationException e) {
                        Diagnostics.LOG.error("[capture] fogocc failed", e);
                    }
                }
                case "rd" -> {
                    mc.options.renderDistance().set(Integer.parseInt(arg));
                    // Logs the value read back from the option after setting it.
                    mc.levelRenderer.allChanged();
                    Diagnostics.LOG.info("[capture] rd {}", mc.options.renderDistance().get());
                }
                // The argument is only a label that ties the logged frame rate to a point in the
                // script.
                case "fps" -> Diagnostics.LOG.info("[capture] fps {} {}", arg, mc.getFps());
                case "grab" -> {
                    Screenshot.grab(mc.gameDirectory, arg + ".png",
                            mc.getMainRenderTarget(), c -> {});
                    Diagnostics.LOG.info("[capture] grabbed {}", arg);
                }
                case "key" -> {
                    String[] k = arg.split(" ");
                    if (mc.screen != null) {
                        // The key code is passed with scan code 0 and modifiers from the optional
                        // second value, which defaults to 0.
                        mc.screen.keyPressed(Integer.parseInt(k[0]), 0,
                                k.length > 1 ? Integer.parseInt(k[1]) : 0);
                    }
                }
                case "close" -> mc.setScreen(null);
                case "menu" -> {
                    AtmosphereScreen.startOn(Integer.parseInt(arg));
                    AtmosphereKeybinds.openScreen(mc);
                }
                case "quit" -> {
                    // Returns at once, so no later step runs after shutdown starts.
                    mc.stop();
                    return;
                }
                case "click" -> {
                    // Press and release, like a real click.
                    String[] c = arg.split(" ");
                    double cx = Double.parseDouble(c[0]);
                    double cy = Double.parseDouble(c[1]);
                    // The button defaults to 0 when the step gives only coordinates.
                    int button = c.length > 2 ? Integer.parseInt(c[2]) : 0;
                    if (mc.screen != null) {
                        mc.screen.mouseClicked(cx, cy, button);
                        mc.screen.mouseReleased(cx, cy, button);
                    }
                }
                case "press", "move", "release" -> {
                    // Split press/move/release so a drag can be replayed over several steps.
                    String[] c = arg.split(" ");
                    double cx = Double.parseDouble(c[0]);
                    double cy = Double.parseDouble(c[1]);
                    if (mc.screen != null) {
                        if (op.equals("press")) {
                            mc.screen.mouseClicked(cx, cy, 0);
                        } else if (op.equals("move")) {
                            // The drag is sent with button 0 and a zero delta; only the position
                            // changes.
                            mc.screen.mouseDragged(cx, cy, 0, 0, 0);
                        } else {
                            mc.screen.mouseReleased(cx, cy, 0);
                        }
                    }
                }
                case "type" -> {
                    if (mc.screen != null) {
                        for (char ch : arg.toCharArray()) {
                            // Each character is sent on its own with no modifiers.
                            mc.screen.charTyped(ch, 0);
                        }
                    }
                }
                case "scroll" -> {
                    String[] c = arg.split(" ");
                    if (mc.screen != null) {
                        // The three values are the cursor x, the cursor y and the scroll amount.
                        mc.screen.mouseScrolled(Double.parseDouble(c[0]),
                                Double.parseDouble(c[1]), Double.parseDouble(c[2]));
                    }
                }
                case "client" -> {
                    // Runs a client-side command.
                    boolean ran = ClientCommandHandler.runCommand(arg);
                    Diagnostics.LOG.info("[capture] client {} {}", arg, ran);
                }
                // An unknown step is logged and skipped, and the loop goes on with the next line.
                default -> Diagnostics.LOG.warn("[capture] unknown step {}", line);
            }
        }
    }

    /** Name -> [four query ids, queries begun, accumulated ns, samples].
     *  A query is read four probes after it was begun, by which point it is done. */
    private static final java.util.Map<String, long[]> PROBES = new java.util.HashMap<>();
    /** Smoothed cost per probe in microseconds. */
    private static final java.util.Map<String, Float> COSTS = new java.util.concurrent.ConcurrentHashMap<>();

    /** True while a script is playing. */
    private static boolean scripted() {
        // A file that exists but is empty also counts as no script.
        return steps != null && !steps.isEmpty();
    }

    /** Probes time only under a script or while the debug overlay shows the numbers. */
    private static boolean probing() {
        return probes && (scripted() || FxConfig.debugOverlay);
    }

    public static java.util.Map<String, Float> costs() {
        return COSTS;
    }

    /** Starts a GPU timer query for the named probe after reading the one begun four
     *  probes ago. Every 600 samples the average is logged under a script and reset. */
    public static void probeBegin(String name) {
        if (!probing()) {
            return;
        }
        // Slots 0–3 hold the query ids, slot 4 the probes begun and ended, slot 5 the summed
        // nanoseconds and slot 6 the sample count.
        long[] p = PROBES.computeIfAbsent(name, k -> {
            long[] a = new long[7];
            // four query slots so a read never waits on the query being written
            for (int i = 0; i < 4; i++) {
                a[i] = org.lwjgl.opengl.GL15.glGenQueries();
            }
            return a;
        });
        // Ring position: when p[4] is 5, slot 1 is used, which last held the query begun by probe
        // 1.
        int slot = (int) (p[4] % 4);
        if (p[4] >= 4) {
            // this query was begun four probes ago, so its result is ready now
            long ns = org.lwjgl.opengl.GL33.glGetQueryObjecti64((int) p[slot], org.lwjgl.opengl.GL15.GL_QUERY_RESULT);
            p[5] += ns;
            p[6] += 1;
            // an exponential average of the cost
            COSTS.merge(name, ns / 1000f, (old, now) -> old * 0.95f + now * 0.05f);
            if (p[6] == 600 && !scripted()) {
                // outside a script only the smoothed cost is kept
                p[5] = 0;
                p[6] = 0;
            } else if (p[6] == 600) {
                // The sum is in ns, so dividing by 600 and then by 1000 gives the mean in µs.
                Diagnostics.LOG.info("[capture] probe {} avg {} us", name,
                        String.format("%.1f", p[5] / 600.0 / 1000.0));
                p[5] = 0;
                p[6] = 0;
            }
        }
        // The same slot that was just read is reused for the new query.
        org.lwjgl.opengl.GL15.glBeginQuery(org.lwjgl.opengl.GL33.GL_TIME_ELAPSED, (int) p[slot]);
    }

    public static void probeEnd(String name) {
        if (!probing()) {
            return;
        }
        // An end for a name that was never begun is ignored.
        long[] p = PROBES.get(name);
        if (p == null) {
            return;
        }
        org.lwjgl.opengl.GL15.glEndQuery(org.lwjgl.opengl.GL33.GL_TIME_ELAPSED);
        // The counter moves on only here, so the next probeBegin for this name uses the next of
        // the four slots.
        p[4] += 1;
    }

    private static void run(net.minecraft.server.MinecraftServer server, String command) {
        // The command is queued to run on the server thread, with its output suppressed.
        server.execute(() -> server.getCommands().performPrefixedCommand(
                server.createCommandSourceStack().withSuppressedOutput(), command));
    }

    /** Rewrites one key in the config file and reloads the dynamic fog settings. */
    private static void set(String kv) {
        try {
            Path path = Path.of("config", "let_there_be_atmosphere", "settings.properties");
            // The key is everything before the first '='; an argument with no '=' makes substring
            // throw, and the catch logs it.
            String key = kv.substring(0, kv.indexOf('='));
            java.util.List<String> lines = new java.util.ArrayList<>(Files.readAllLines(path));
            boolean found = false;
            for (int i = 0; i < lines.size(); i++) {
                // Every line starting with the key and '=' is replaced, so duplicate entries all
                // get the new value.
                if (lines.get(i).startsWith(key + "=")) {
                    lines.set(i, kv);
                    found = true;
                }
            }
            if (!found) {
                // A key that is not in the file yet is added at the end.
                lines.add(kv);
            }
            Files.write(path, lines);
            // Reloaded after the write so the dynamic fog settings read the new value from the
            // file.
            DynamicFogHandler.load();
            Diagnostics.LOG.info("[capture] set {}", kv);
        } catch (Exception e) {
            Diagnostics.LOG.error("[capture] set failed {}", kv, e);
        }
    }
}
