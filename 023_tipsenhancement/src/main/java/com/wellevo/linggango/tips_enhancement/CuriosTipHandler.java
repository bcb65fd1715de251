/*
 * Draws a tip after a screen renders when curios tips are enabled and the screen's class name
 * contains "CuriosScreen". Matching by name needs no reference to that screen's type. The result
 * is cached per class in static fields, so the string search runs only when the rendered screen
 * class changes.
 */
package com.wellevo.linggango.tips_enhancement;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tips_enhancement", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CuriosTipHandler {
    /**
     * These start as null and false, so the first screen, whose class is never null, always misses
     * the cache.
     */
    private static Class<?> lastCheckedClass = null;
    private static boolean lastResult = false;

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        if (!Config.CLIENT.enableCuriosTips.get()) return;

        Screen screen = event.getScreen();
        if (screen == null) return;

        // Cache the class name check for the last seen screen class
        Class<?> screenClass = screen.getClass();
        final boolean isCurios;
        // Example: rendering the same screen for many frames searches its name once and then
        // reuses lastResult; opening another screen recomputes once and replaces both fields.
        if (screenClass == lastCheckedClass) {
            isCurios = lastResult;
        } else {
            // Only call getName() when the screen class changes
            isCurios = screenClass.getName().contains("CuriosScreen");
            lastCheckedClass = screenClass;
            lastResult = isCurios;
        }

        if (isCurios) {
            Minecraft mc = Minecraft.m_91087_();
            int width = mc.m_91268_().m_85445_();
            int height = mc.m_91268_().m_85446_();

            TipManager.renderTip(event.getGuiGraphics(), width, height, Config.CLIENT.curiosTipYOffset.get());
        }
    }
}
