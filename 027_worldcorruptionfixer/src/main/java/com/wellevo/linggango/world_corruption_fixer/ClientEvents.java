/*
 * Adds a "Basic Fix (Recommended)" button to the datapack load failure screen and runs the repair
 * it starts. The press shows a FixProgressScreen. A background thread then waits one second, finds
 * the world folder under saves from WorldFixerContext.lastLevelName, and calls WorldFixerCore for
 * the basic level.dat repair or the deep repair. The result string is passed back through m_6937_
 * to mark the progress screen as a success or a failure. On success, a second thread waits four
 * seconds and then reopens the world with the saved screen and level name.
 */
package com.wellevo.linggango.world_corruption_fixer;

import java.io.File;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.DatapackLoadFailureScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "worldfixer", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientEvents {

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Only the datapack failure screen gets the button; every other screen is left unchanged.
        if (event.getScreen() instanceof DatapackLoadFailureScreen) {
            DatapackLoadFailureScreen screen = (DatapackLoadFailureScreen) event.getScreen();

            Button basicFixButton = Button.m_253074_(Component.m_237113_("Basic Fix (Recommended)"), button -> {
                startFixProcess(screen, false);
            }).m_252987_(screen.f_96543_ / 2 - 75, screen.f_96544_ / 6 + 96 + 24, 150, 20).m_253136_();

            event.addListener(basicFixButton);
        }
    }

    public static void startFixProcess(DatapackLoadFailureScreen screen, boolean isDeepFix) {
        FixProgressScreen progressScreen = new FixProgressScreen(screen, isDeepFix);
        Minecraft.m_91087_().m_91152_(progressScreen);

        new Thread(() -> {
            try { Thread.sleep(1000); } catch (InterruptedException ignored) {}

            // Without a level name no save path can be built, so the failure is shown and no file
            // is touched.
            if (WorldFixerContext.lastLevelName == null) {
                Minecraft.m_91087_().m_6937_(() -> progressScreen.setFailure("World name not found."));
                return;
            }

            Path savesDir = Minecraft.m_91087_().f_91069_.toPath().resolve("saves");
            File worldDir = savesDir.resolve(WorldFixerContext.lastLevelName).toFile();
            File levelDat = new File(worldDir, "level.dat");

            String result;
            if (isDeepFix) {
                result = WorldFixerCore.runDeepFix(worldDir);
            } else {
                result = WorldFixerCore.fixLevelDat(levelDat);
            }

            Minecraft.m_91087_().m_6937_(() -> {
                // Success is judged by substring: the basic repair returns "SUCCESS" or
                // "NO_CORRUPTION", and the deep repair's summary passes when its level.dat part
                // holds either of these or a folder step says "wiped".
                if (result.contains("SUCCESS") || result.contains("NO_CORRUPTION") || result.contains("wiped")) {
                    progressScreen.setSuccess(result);
                    new Thread(() -> {
                        try { Thread.sleep(4000); } catch (InterruptedException ignored) {}
                        Minecraft.m_91087_().m_6937_(() -> Minecraft.m_91087_().m_231466_().m_233133_((Screen) WorldFixerContext.lastScreen, WorldFixerContext.lastLevelName));
                    }).start();
                } else {
                    progressScreen.setFailure(result);
                }
            });
        }).start();
    }
}
