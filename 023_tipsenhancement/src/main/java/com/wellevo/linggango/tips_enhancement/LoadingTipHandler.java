/*
 * After a level loading screen renders, draws a tip over it through TipManager.renderTip with the
 * loading offset, unless loading tips are disabled.
 */
package com.wellevo.linggango.tips_enhancement;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tips_enhancement", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LoadingTipHandler {

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        // The type check runs first, so the config value is read only on loading screens;
        // subclasses of LevelLoadingScreen also match.
        if (!(event.getScreen() instanceof LevelLoadingScreen)) return;
        if (!Config.CLIENT.enableLoadingTips.get()) return;

        Minecraft mc = Minecraft.m_91087_();
        int width = mc.m_91268_().m_85445_();
        int height = mc.m_91268_().m_85446_();

        TipManager.renderTip(event.getGuiGraphics(), width, height, Config.CLIENT.loadingTipYOffset.get());
    }
}
