/*
 * Posts ScreenEvent.Render.Post for different screens on the Forge event bus at a fixed time and
 * keeps the text the tip handlers draw. The tests check which screens show a tip, at what y, and
 * which tip shows at a given time. Config values are changed only through set, which saves each
 * original first, so restore can write them back after every test along with the real time source.
 */
package com.wellevo.linggango.tips_enhancement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import example.Host;
import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;

class TipHandlersTest {
    static class CuriosScreen extends Screen {
        CuriosScreen() { super(Component.m_237119_()); }
    }

    /** Keeps each line of text drawn, as "text@y". */
    static class Recorder extends GuiGraphics {
        final List<String> lines = new ArrayList<>();

        @Override
        public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
            // The y is kept so the tests can check both where the tip starts and the 12 px gap
            // between its title and its text.
            lines.add(text + "@" + y);
            return x;
        }
    }

    private final Host host = Host.get();
    private final Config.Client cfg = Config.CLIENT;
    private final Map<ForgeConfigSpec.ConfigValue<Object>, Object> saved = new HashMap<>();
    private final LongSupplier clock = Util.timeSource;

    @SuppressWarnings("unchecked")
    private <T> void set(ForgeConfigSpec.ConfigValue<T> value, T to) {
        // putIfAbsent keeps the first original value, so setting one value twice in a test still
        // restores what it held before the test.
        saved.putIfAbsent((ForgeConfigSpec.ConfigValue<Object>) value, value.get());
        value.set(to);
    }

    @AfterEach
    void restore() {
        saved.forEach(ForgeConfigSpec.ConfigValue::set);
        Util.timeSource = clock;
    }

    private List<String> render(Screen screen, long atMs) {
        // Fixes the time at the given millisecond, in the nanoseconds that Util.timeSource
        // returns.
        Util.timeSource = () -> atMs * 1_000_000L;
        Recorder graphics = new Recorder();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, 0, 0, 0f));
        return graphics.lines;
    }

    @Test
    void curiosAndLoadingScreensShowTheTipAtTheirOffsetCyclingThroughTheList() {
        assertTrue(host.modIds().contains("tips_enhancement"));
        set(cfg.tipsList, List.of("Mining|Dig down", "Just text"));
        set(cfg.curiosTipYOffset, 100);
        // cycleSpeed is 10 s; 2 s into a tip its text is fully typed out.
        assertEquals(List.of("Mining@106", "Dig down@118"), render(new CuriosScreen(), 2_000));
        // 12 s falls in the second 10 s slot, so the second tip is shown. It has no "|", so it
        // appears under the title "Tips".
        assertEquals(List.of("Tips@51", "Just text@63"), render(new LevelLoadingScreen(), 12_000));
        // 22 s is the third slot, and with two tips it wraps back to the first.
        assertEquals(List.of("Mining@51", "Dig down@63"), render(new LevelLoadingScreen(), 22_000));
        // A plain screen gets no tip.
        assertEquals(List.of(), render(new Screen(Component.m_237119_()) { }, 2_000));
    }

    @Test
    void pauseAndInventoryScreensShowTheTipAtTheirOffsetWhileEnabled() {
        set(cfg.tipsList, List.of("Food|Eat often"));
        set(cfg.inventoryTipYOffset, 20);
        // The pause screen's tip starts at y 166, which no offset set in this test moves.
        assertEquals(List.of("Food@166", "Eat often@178"), render(new PauseScreen(true), 2_000));
        // With an offset of 20 the inventory tip's title is drawn at 26. The curios tip with an
        // offset of 100 was drawn at 106.
        assertEquals(List.of("Food@26", "Eat often@38"), render(new InventoryScreen(host.player()), 2_000));
        set(cfg.enablePauseTips, false);
        set(cfg.enableInventoryTips, false);
        // With both toggles off, these screens draw nothing.
        assertEquals(List.of(), render(new PauseScreen(true), 2_000));
        assertEquals(List.of(), render(new InventoryScreen(host.player()), 2_000));
    }
}
