/*
 * Draws the rotating tip over the pause menu. This is the pause-screen counterpart of the
 * inventory handler: it runs only for a PauseScreen with enablePauseTips on. It gives
 * TipManager.renderTip the size read from mc.m_91268_() and its own pauseTipYOffset, so the two
 * screens can place the tip at different heights.
 */
package com.wellevo.linggango.tips_enhancement;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws the tip on the pause menu, after the screen's own contents.
 */
@Mod.EventBusSubscriber(modid = "tips_enhancement", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PauseTipHandler {

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        // Every screen's post-render event reaches this method, so any screen other than the pause
        // menu leaves at once.
        if (!(event.getScreen() instanceof PauseScreen)) return;
        if (!Config.CLIENT.enablePauseTips.get()) return;

        Minecraft mc = Minecraft.m_91087_();
        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();

        TipManager.renderTip(event.getGuiGraphics(), width, height, Config.CLIENT.pauseTipYOffset.get());
    }
}
