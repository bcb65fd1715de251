/*
 * Tracks, for each rendering pass slot, whether the pass last reported running or skipped, and at
 * which overlay frame. It turns that state into a debug panel and into log lines. Passes call mark
 * or skip with a slot constant. onRenderGui advances a shared frame counter, and line, color and
 * stale compare each slot's stamp against it. logChanges writes the full table only when the
 * pattern of states changes, and costs draws timings from CaptureHook in a second panel.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client;

import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.jspecify.annotations.NonNull;
import org.slf4j.Logger;

/**
 * Logs which rendering/compat mods are present at startup and, while the debug overlay is on,
 * shows which passes ran, were skipped or were never reached, plus per-pass GPU timings.
 */
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class Diagnostics {
    /**
     * Holds static state only and is never instantiated.
     */
    private Diagnostics() {}

    public static final Logger LOG = LogUtils.getLogger();

    // Indices into LABELS.
    public static final int FOG = 0, CLOUDS = 1, STORY = 2, COMETS = 3, HAZEBAND = 4, LIGHTMAP = 5, MIST = 6, AURORA = 7, GLOW = 8,
            RAINBOW = 9, GRADE = 10, BLOOM = 11, SHADOWS = 12, RAYS = 13, LIGHTNING = 14, HAZE = 15, GROUND_MIST = 16, CAVE = 17,
            PUDDLES = 18, LAVA = 19, WATER_RAYS = 20, LITTER = 21, SWAY = 22, BLADES = 23, SHORE = 24, WAKE = 25, CAUSTICS = 26,
            FIREFLIES = 27, BUTTERFLIES = 28, STARS = 29, SPARKLES = 30, SHEEN = 31, BIRDS = 32, NETHER = 33, NETHER_DUST = 34,
            END_SKY = 35, END_DUST = 36, PORTAL = 37, RAIN = 38, STORM = 39, RIPPLES = 40, BLIZZARD = 41, SANDSTORM = 42,
            TUMBLEWEEDS = 43, END_AIR = 44, NETHER_STORM = 45, NETHER_RAYS = 46, LAVA_FX = 47, WIND = 48, WINDPUSH = 49,
            WINDBITS = 50, WINDSOUND = 51, RUSTLE = 52, BUBBLES = 53, DEEP_DARK = 54, WATERFALL = 55, NETHER_PORTAL = 56,
            DEEP_WATER = 57, AIR_MIST = 58, OCCLUSION = 59, FLARE = 60, SUN_SHADOWS = 61, REFLECTIONS = 62, LENS_DROPS = 63,
            PUFFS = 64, FISH = 65, BAT_SWARM = 66, WET_PLAYER = 67, FROST = 68, TORCH_FLICKER = 69, CAVE_DRIPS = 70, RIVERS = 71,
            INDOOR_SUNBEAMS = 72, OUTLINES = 73;

    /**
     * Display names in the same order as the slot constants, 74 in all; LABELS.length sizes the
     * state arrays and bounds every loop, so a new pass needs a constant and a label at the
     * matching position.
     */
    private static final String[] LABELS = {
            "fog", "clouds", "story", "comets", "hazeband", "lightmap", "mist", "aurora",
            "glow", "rainbow", "grade", "bloom", "shadows", "rays",
            "lightning", "haze", "groundmist", "cave", "puddles", "lava",
            "waterrays", "litter", "sway", "blades", "shore", "wake",
            "caustics", "fireflies", "butterflies", "stars", "sparkles", "sheen",
            "birds", "nether", "netherdust", "endsky", "enddust", "portal",
            "rain", "storm", "ripples", "blizzard", "sandstorm", "tumbleweeds",
            "endair", "netherstorm", "netherrays", "lavafx", "wind", "windpush",
            "windbits", "windsound", "rustle", "bubbles", "deepdark", "waterfall",
            "netherportal", "deepwater", "airmist", "occlusion", "flare",
            "sunshadows", "reflections", "lensdrops",
            "puffs", "fish", "batswarm", "wetplayer", "frost", "flicker",
            "cavedrips", "rivers", "sunbeams", "outlines",
    };

    // Rendering mods whose presence and version are reported in the overlay header and at startup.
    private static final String[] COMPAT = {"embeddium", "rubidium", "sodium", "oculus", "iris", "optifine"};

    // A pass that has not reported for more than this many frames is shown as NOT REACHED.
    private static final int GRACE = 20;

    /**
     * Text from the slot's latest mark or skip; null until the slot first reports, which line
     * prints as nothing.
     */
    private static final String[] DETAIL = new String[LABELS.length];
    /**
     * True if the latest report came from mark, false if from skip.
     */
    private static final boolean[] RAN = new boolean[LABELS.length];
    /**
     * Value of frame at the slot's latest report; every slot starts at 0.
     */
    private static final int[] STAMP = new int[LABELS.length];

    // Messages logged at most once.
    private static final Set<String> ONCE = ConcurrentHashMap.newKeySet();

    /**
     * Starting at GRACE + 2 makes every slot that has never reported stale on the first overlay
     * frame, since 22 - 0 > 20.
     */
    private static int frame = GRACE + 2;
    /**
     * Cached compat summary; stays null until a mod list lookup succeeds.
     */
    private static String compat;
    /**
     * Empty at first, so the first 74-character pattern always differs and is logged.
     */
    private static String signature = "";

    /** True while the debug overlay is enabled. */
    public static boolean detail() {
        return FxConfig.debugOverlay;
    }

    /**
     * Records that a pass ran, with a free-form detail; slot must be one of the index constants,
     * or the array access throws.
     */
    public static void mark(int slot, String detail) {
        DETAIL[slot] = detail;
        RAN[slot] = true;
        STAMP[slot] = frame;
    }

    /**
     * Same bookkeeping as mark, but flags the pass as not run and stores the reason in place of a
     * detail.
     */
    public static void skip(int slot, String reason) {
        DETAIL[slot] = reason;
        RAN[slot] = false;
        STAMP[slot] = frame;
    }

    public static void once(String message) {
        // The contains check skips the add on repeats, and add returning false still covers two
        // threads racing on a new message, so each distinct text is logged once while the set
        // lives.
        if (ONCE.contains(message) || !ONCE.add(message)) return;
        LOG.info("[atmosphere] {}", message);
    }

    public static String compat() {
        if (compat != null) return compat;
        StringBuilder out = new StringBuilder();
        try {
            ModList list = ModList.get();
            for (String id : COMPAT) {
                // Appends id and version pairs separated by single spaces, in COMPAT order, for
                // the mods that are loaded.
                list.getModContainerById(id).ifPresent(container ->
                        out.append(out.length() == 0 ? "" : " ").append(id).append(' ').append(container.getModInfo().getVersion()));
            }
        } catch (Throwable ignored) {
            // Mod list unavailable: report unknown without caching, so a later call can retry.
            return "unknown";
        }
        // An empty result becomes "none" and is cached too, so after one successful lookup later
        // calls return at once.
        compat = out.length() == 0 ? "none" : out.toString();
        return compat;
    }

    /** Logs the compat mods present at client setup. */
    @Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Startup {
        private Startup() {}

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // Calling compat here fills the cache during setup when the mod list is available.
            Diagnostics.LOG.info("[atmosphere] rendering compat mods present: {}", Diagnostics.compat());
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.@NonNull Post event) {
        // The counter advances on every GUI post-render, even with the overlay off, so stamps keep
        // aging; drawnFrame is the value before the increment.
        int drawnFrame = frame++;
        if (!FxConfig.debugOverlay) return;
        Minecraft mc = Minecraft.m_91087_();
        // Skips drawing when the client has no level or when the f_92062_ option flag is set.
        if (mc.f_91073_ == null || mc.f_91066_.f_92062_) return;

        // The daytime value is taken modulo 24000 before display.
        String head = "atmosphere  master " + (DynamicFogHandler.active() ? "on" : "OFF") + "  daytime " + (mc.f_91073_.m_46468_() % 24000L)
                + "  rain " + String.format("%.2f", mc.f_91073_.m_46722_(1.0F))
                + "  sky " + String.format("%.2f", DynamicFogHandler.skyVisibility())
                + "  compat " + compat();
        // Logging uses the same drawnFrame as the panel, so log lines and on-screen states agree.
        logChanges(drawnFrame, head);

        // Font line height (9) plus one pixel of spacing.
        int lineHeight = 9 + 1;
        // Panel width is the widest of the header and all 74 lines, measured with the client font.
        int width = mc.f_91062_.m_92895_(head);
        String[] lines = new String[LABELS.length];
        for (int slot = 0; slot < LABELS.length; slot++) {
            lines[slot] = line(slot, drawnFrame);
            width = Math.max(width, mc.f_91062_.m_92895_(lines[slot]));
        }
        // Status panel in the top-left corner.
        GuiGraphics g = event.getGuiGraphics();
        int x = 4, y = 4;
        // Background height covers the header plus 74 rows: (74 + 1) * 10 + 7 = 757 pixels.
        g.m_280509_(x, y, x + width + 8, y + (LABELS.length + 1) * lineHeight + 7, 0xC0101018);
        g.m_280056_(mc.f_91062_, head, x + 4, y + 4, 0xFFFFE9A8, false);
        for (int slot = 0; slot < LABELS.length; slot++) {
            // Each slot row sits one line below the header, so slot 0 is drawn at y + 14.
            g.m_280056_(mc.f_91062_, lines[slot], x + 4, y + 4 + (slot + 1) * lineHeight, color(slot, drawnFrame), false);
        }
        costs(g, mc, lineHeight);
    }

    /** Up to 18 per-pass GPU timings, in microseconds, biggest first, drawn on the right side. */
    private static void costs(GuiGraphics g, Minecraft mc, int lineHeight) {
        // Copies the timing entries so they can be sorted; with no entries nothing is drawn.
        java.util.List<java.util.Map.Entry<String, Float>> sorted = new java.util.ArrayList<>(CaptureHook.costs().entrySet());
        if (sorted.isEmpty()) return;
        sorted.sort((a, b) -> Float.compare(b.getValue(), a.getValue()));
        int shown = Math.min(sorted.size(), 18);
        String title = "GPU time per pass (us)";
        int width = mc.f_91062_.m_92895_(title);
        String[] rows = new String[shown];
        for (int i = 0; i < shown; i++) {
            java.util.Map.Entry<String, Float> entry = sorted.get(i);
            // Right-aligned to six characters with one decimal under Locale.ROOT, so 412.37 shows
            // as " 412.4" followed by the pass name without its minecraft: prefix.
            rows[i] = String.format(java.util.Locale.ROOT, "%6.1f  %s", entry.getValue(), entry.getKey().replace("minecraft:", ""));
            width = Math.max(width, mc.f_91062_.m_92895_(rows[i]));
        }
        // Right edge sits 12 pixels inside the width returned by m_85445_, and the panel starts at
        // y = 4 + 2 * 10 + 8 = 32.
        int x = mc.m_91268_().m_85445_() - width - 12, y = 4 + 2 * lineHeight + 8;
        g.m_280509_(x, y, x + width + 8, y + (shown + 1) * lineHeight + 7, 0xE0101018);
        g.m_280056_(mc.f_91062_, title, x + 4, y + 4, 0xFFFFE9A8, false);
        for (int i = 0; i < shown; i++) {
            float us = sorted.get(i).getValue();
            // Red above 400us, yellow above 150us, green otherwise.
            int color = us > 400 ? 0xFFFF6B5C : us > 150 ? 0xFFFFC85C : 0xFF7FE07F;
            g.m_280056_(mc.f_91062_, rows[i], x + 4, y + 4 + (i + 1) * lineHeight, color, false);
        }
    }

    private static String line(int slot, int drawnFrame) {
        // Labels are padded to nine characters so states line up; eleven-character labels such as
        // "netherstorm" push their state two columns right.
        StringBuilder out = new StringBuilder(LABELS[slot]);
        while (out.length() < 9) out.append(' ');
        // A stale slot shows NOT REACHED whatever its last RAN and DETAIL values are.
        if (stale(slot, drawnFrame)) return out.append("NOT REACHED").toString();
        return out.append(RAN[slot] ? "on   " : "off  ").append(DETAIL[slot] == null ? "" : DETAIL[slot]).toString();
    }

    private static int color(int slot, int drawnFrame) {
        // Red for unreached, green for ran, grey for skipped.
        if (stale(slot, drawnFrame)) return 0xFFFF6B5C;
        return RAN[slot] ? 0xFF7FE07F : 0xFF8A909C;
    }

    private static boolean stale(int slot, int drawnFrame) {
        // With GRACE at 20, a slot stamped at frame 100 is still current at drawnFrame 120 and
        // stale from 121.
        return drawnFrame - STAMP[slot] > GRACE;
    }

    private static void logChanges(int drawnFrame, String head) {
        // Log only when the on/off/unreached signature changes; the overlay is drawn every frame.
        StringBuilder now = new StringBuilder();
        // One character per slot: ? for stale, + for ran, - for skipped.
        for (int slot = 0; slot < LABELS.length; slot++) now.append(stale(slot, drawnFrame) ? '?' : RAN[slot] ? '+' : '-');
        String current = now.toString();
        if (current.equals(signature)) return;
        signature = current;
        LOG.info("[atmosphere] {}", head);
        // Each change logs the header followed by all 74 slot lines.
        for (int slot = 0; slot < LABELS.length; slot++) LOG.info("[atmosphere] {}", line(slot, drawnFrame));
    }
}
