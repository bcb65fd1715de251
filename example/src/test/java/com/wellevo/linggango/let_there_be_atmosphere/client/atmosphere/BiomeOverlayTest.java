package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.wellevo.linggango.let_there_be_atmosphere.client.KeyBindings;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;

import example.Host;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

class BiomeOverlayTest {
    private final Host host = Host.get();

    @AfterEach
    void off() {
        FxConfig.biomeOverlay = false;
        FxConfig.debugOverlay = false;
    }

    private static List<String> hud() {
        GuiGraphics g = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, 0f));
        return g.drawn();
    }

    @Test
    void theBiomeHudAndTheEffectReportDrawOnlyWhenSwitchedOn() {
        assertFalse(hud().contains("plains"));
        assertTrue(hud().stream().noneMatch(t -> t.startsWith("atmosphere  master")));

        FxConfig.biomeOverlay = true;
        List<String> shown = hud();
        int at = shown.indexOf("plains");
        assertEquals(List.of("plains", "tuned", KeyBindings.OPEN_EDITOR.m_90863_().getString()), shown.subList(at, at + 3));

        FxConfig.biomeOverlay = false;
        FxConfig.debugOverlay = true;
        shown = hud();
        assertFalse(shown.contains("plains"));
        assertTrue(shown.stream().anyMatch(t -> t.startsWith("atmosphere  master OFF")), shown.toString());
    }
}
