/*
 * On each post-GUI render, draws a small panel at the top right showing the biome at the player's
 * block position, whether its id has an entry in AtmosphereConfigManager.ATMOSPHERES, and the
 * current key label of the editor binding. It returns early without drawing when the overlay flag
 * is off, there is no player or level, the GUI is hidden or the debug screen is shown, or the
 * biome holder is not a registry reference. Nothing is cached, so lookups and text widths are
 * recomputed every frame.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.KeyBindings;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;
import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jspecify.annotations.NonNull;

/**
 * The biome display, gated by {@code FxConfig.biomeOverlay}. Shows the current biome,
 * whether it is tuned, and the key that opens the editor.
 */
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class BiomeOverlay {

    private BiomeOverlay() {}

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.@NonNull Post event) {
        if (!FxConfig.biomeOverlay) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;
        // Hidden with the GUI (F1) and while the debug screen is shown.
        if (mc.f_91066_.f_92062_ || mc.f_91066_.f_92063_) return;

        // Only a registry reference carries a key to read the id from, so any other holder draws
        // nothing.
        if (!(mc.f_91073_.m_204166_(player.m_20183_()) instanceof Holder.Reference<Biome> biome)) return;
        ResourceLocation id = biome.m_205785_().m_135782_();
        boolean tuned = AtmosphereConfigManager.ATMOSPHERES.containsKey(id);

        // Only the id's path is shown, so the namespace is dropped: "minecraft:dark_forest"
        // displays as "dark forest".
        String name = id.m_135815_().replace('_', ' ');
        String state = tuned ? "tuned" : "default";
        String edit = KeyBindings.OPEN_EDITOR.m_90863_().getString();

        GuiGraphics g = event.getGuiGraphics();
        int nameW = mc.f_91062_.m_92895_(name), stateW = mc.f_91062_.m_92895_(state), editW = mc.f_91062_.m_92895_(edit);
        // Fits the longer of the name row and the second row (state and key label with a 10px
        // gap), plus 12px padding; for example, name 60, state 30 and key 8 give max(60, 48) + 12
        // = 72.
        int boxW = Math.max(nameW, stateW + editW + 10) + 12;
        int x = g.m_280182_() - boxW - 6;
        g.m_280509_(x, 4, x + boxW, 30, 0xB0101018);
        // 2px state bar: green when tuned, grey at the default.
        g.m_280509_(x, 4, x + 2, 30, tuned ? AtmosphereUi.ON : AtmosphereUi.OFF);
        g.m_280056_(mc.f_91062_, name, x + 7, 8, 0xFFECECF2, false);
        g.m_280056_(mc.f_91062_, state, x + 7, 19, tuned ? AtmosphereUi.ON : AtmosphereUi.TEXT_SOFT, false);
        // The key label is right-aligned 6px inside the box, so it stays put whatever the width of
        // the state text.
        g.m_280056_(mc.f_91062_, edit, x + boxW - 6 - editW, 19, AtmosphereUi.TEXT_SOFT, false);
    }
}
