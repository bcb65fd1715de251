/*
 * Declares the key that opens the atmosphere editor and registers it on the mod event bus, on the
 * client only. The mapping is a public static field, so it can be checked from elsewhere.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client;

import com.wellevo.linggango.let_there_be_atmosphere.Let_there_be_atmosphere;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = Let_there_be_atmosphere.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class KeyBindings {
    /**
     * Translation key for the group this binding is listed under in the controls screen.
     */
    public static final String CATEGORY = "key.categories.let_there_be_atmosphere";

    // Default F8, in-game only; rebindable in controls.
    public static final KeyMapping OPEN_EDITOR = new KeyMapping(
            "key.let_there_be_atmosphere.open_atmosphere_editor",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F8,
            CATEGORY
    );

    /**
     * Forge fires this on the mod bus during client setup, and a mapping that isn't registered
     * here doesn't show in the controls screen.
     */
    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_EDITOR);
    }
}
