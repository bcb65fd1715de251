/*
 * Checks that the warnings from warningscreen.json are shown one after another in place of the
 * first title screen. Each test writes the config file and rebuilds the mod with host.construct.
 * It then calls the setScreen hook on a Minecraft built from the class with MinecraftMixin applied
 * and renders the resulting screen at chosen times, recording each centred line with its alpha.
 * After each test the file is deleted and the mod rebuilt, so later tests get the default config.
 */
package com.wellevo.linggango.warningscreen.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.wellevo.linggango.warningscreen.CustomWarningScreen;
import com.wellevo.linggango.warningscreen.WarningScreenMod;

import example.Handlers;
import example.Host;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.fml.loading.FMLPaths;

class MinecraftMixinTest {
    /** Keeps each centred line drawn, as "text#alpha". */
    static class Recorder extends GuiGraphics {
        final List<String> lines = new ArrayList<>();

        @Override
        public void m_280137_(Font font, String text, int x, int y, int color) { lines.add(text + "#" + (color >>> 24)); }
    }

    private final Host host = Host.get();
    private final Path file = FMLPaths.CONFIGDIR.get().resolve("warningscreen.json");
    private final LongSupplier clock = Util.timeSource;
    /**
     * The current time in milliseconds, which the time source lambda reads. render sets it before
     * each draw.
     */
    private long now;

    @AfterEach
    void restore() throws Exception {
        Util.timeSource = clock;
        Files.deleteIfExists(file);
        host.construct("warningscreen");
    }

    private static String entry(String title, long fadeIn, long display, long fadeOut) {
        // Builds one warning object with its texts and its three phase lengths in milliseconds.
        return "{\"title\":\"" + title + "\",\"warning\":\"" + title + " warning\",\"smallText\":\"" + title + " small\","
                + "\"fadeInMs\":" + fadeIn + ",\"displayMs\":" + display + ",\"fadeOutMs\":" + fadeOut + "}";
    }

    private List<String> render(Minecraft mc, long atMs) {
        now = atMs;
        Recorder graphics = new Recorder();
        // Renders whatever screen the client currently holds in f_91080_, so a switch to the next
        // warning shows without any further setup.
        mc.f_91080_.m_88315_(graphics, 0, 0, 0f);
        return graphics.lines;
    }

    @Test
    void warningsShowInTurnBeforeTheFirstTitleScreenAndAnyInputSkips() throws Exception {
        // One fades in and out over 1000 ms each around a 1000 ms display. Two and Three have no
        // fades, with displays of 1000 ms and 5000 ms.
        Files.writeString(file, "{\"warnings\":[" + entry("One", 1000, 1000, 1000) + "," + entry("Two", 0, 1000, 0) + ","
                + entry("Three", 0, 5000, 0) + "]}");
        host.construct("warningscreen");
        // Clears the flag so the warnings play again in this test.
        WarningScreenMod.warningsShown = false;
        Util.timeSource = () -> now * 1_000_000L;
        Minecraft mc = (Minecraft) Handlers.applied(MinecraftMixin.class, Minecraft.class).getDeclaredConstructor().newInstance();
        TitleScreen title = new TitleScreen();
        CallbackInfo ci = new CallbackInfo("setScreen", true);
        Handlers.call(mc.getClass(), mc, "warningscreen$onSetScreen", title, ci);
        // The title screen is held back, and the hook puts the warning screen in its place.
        assertTrue(ci.isCancelled());
        Screen warnings = mc.f_91080_;
        assertInstanceOf(CustomWarningScreen.class, warnings);

        // At 500 ms, halfway through One's 1000 ms fade-in, the alpha byte is 127.
        assertEquals(List.of("One#127", "One warning#127", "One small#127"), render(mc, 500));
        assertEquals(List.of("One#255", "One warning#255", "One small#255"), render(mc, 1500));
        // The key press moves on to the next warning inside the same screen, rather than closing
        // it.
        warnings.m_7933_(256, 0, 0);
        assertSame(warnings, mc.f_91080_);
        // Two has no fade-in, so it is fully opaque as soon as it appears.
        assertEquals(List.of("Two#255", "Two warning#255", "Two small#255"), render(mc, 1600));
        // At 2600 ms, Two's 1000 ms display from 1600 has ended, and this frame draws nothing.
        assertEquals(List.of(), render(mc, 2600));
        assertEquals(List.of("Three#255", "Three warning#255", "Three small#255"), render(mc, 2700));
        // A click ends the remaining warnings and hands back the title screen that was held.
        warnings.m_6375_(10, 10, 0);
        assertSame(title, mc.f_91080_);

        CallbackInfo again = new CallbackInfo("setScreen", true);
        Handlers.call(mc.getClass(), mc, "warningscreen$onSetScreen", new TitleScreen(), again);
        // Once the warnings have been shown, a later title screen is not cancelled.
        assertFalse(again.isCancelled());
        // The title screen's own init hook lets it through too, so the warnings don't play again.
        TitleScreen handedBack = (TitleScreen) Handlers.applied(TitleScreenMixin.class, TitleScreen.class).getDeclaredConstructor().newInstance();
        CallbackInfo init = new CallbackInfo("init", true);
        Handlers.call(handedBack.getClass(), handedBack, "onInit", init);
        assertFalse(init.isCancelled());
    }

    @Test
    void aBrokenConfigFileIsReplacedWithTheDefault() throws Exception {
        // Invalid JSON makes the mod fall back to its single default warning and write that
        // default back to the file.
        Files.writeString(file, "{ not json");
        host.construct("warningscreen");
        assertEquals(1, WarningScreenMod.CONFIG.warnings.size());
        assertEquals("DISCLAIMER", WarningScreenMod.CONFIG.warnings.get(0).title);
        assertTrue(Files.readString(file).contains("\"title\": \"DISCLAIMER\""));
    }
}
