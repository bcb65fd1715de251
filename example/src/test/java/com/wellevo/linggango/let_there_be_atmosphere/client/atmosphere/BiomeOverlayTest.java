/*
 * Checks that the biome HUD and the effect debug report are drawn only while their FxConfig
 * switches are on. Each check posts a RenderGuiEvent.Post on the Forge event bus and reads back
 * the text drawn into a fresh GuiGraphics. The fog row is read after a terrain RenderFog event has
 * been posted, first under Fast graphics and then under Fancy. Graphics status and both switches
 * are put back after each test, because the host is shared.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.wellevo.linggango.let_there_be_atmosphere.client.KeyBindings;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;

import com.mojang.blaze3d.shaders.FogShape;

import example.Host;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

class BiomeOverlayTest {
    /**
     * Host.get() hands every test the same host, so anything changed here outlives the test unless
     * off() resets it.
     */
    private final Host host = Host.get();

    @AfterEach
    void off() {
        // The fog assertions switch to FANCY, so this puts FAST back for later tests.
        host.client().f_91066_.m_232060_().m_231514_(GraphicsStatus.FAST);
        FxConfig.biomeOverlay = false;
        FxConfig.debugOverlay = false;
    }

    /**
     * A new GuiGraphics per call, so drawn() holds only this frame's text and no earlier frame's
     * lines.
     */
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
        // indexOf finds the first "plains"; if the HUD drew none, at is -1 and subList throws
        // instead of failing the assertion.
        int at = shown.indexOf("plains");
        // The three lines after the biome name are "plains", "tuned" and the editor key's name,
        // taken from the key mapping itself.
        assertEquals(List.of("plains", "tuned", KeyBindings.OPEN_EDITOR.m_90863_().getString()), shown.subList(at, at + 3));

        FxConfig.biomeOverlay = false;
        FxConfig.debugOverlay = true;
        shown = hud();
        assertFalse(shown.contains("plains"));
        assertTrue(shown.stream().anyMatch(t -> t.startsWith("atmosphere  master OFF")), shown.toString());

        // The fog row: the reason while Fast graphics pauses the fog, reached once a frame's fog is applied.
        MinecraftForge.EVENT_BUS.post(terrainFog());
        assertTrue(hud().contains("fog      off  Fast graphics"));
        // Under FANCY the same terrain fog is reported on, with a near distance in place of the
        // reason.
        host.client().f_91066_.m_232060_().m_231514_(GraphicsStatus.FANCY);
        MinecraftForge.EVENT_BUS.post(terrainFog());
        shown = hud();
        assertTrue(shown.stream().anyMatch(t -> t.startsWith("fog      on   near ")), shown.toString());
    }

    private ViewportEvent.RenderFog terrainFog() {
        // A terrain-mode fog event with a spherical shape, using the host camera.
        return new ViewportEvent.RenderFog(FogRenderer.FogMode.FOG_TERRAIN, host.client().f_91063_.m_109153_(), 0f, 160f, 192f, FogShape.SPHERE);
    }
}
