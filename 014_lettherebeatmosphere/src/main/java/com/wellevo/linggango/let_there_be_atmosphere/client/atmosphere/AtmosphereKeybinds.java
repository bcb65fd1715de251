/*
 * Opens the atmosphere editor for the biome at the player's block position. It is triggered from
 * key input on the client-side Forge event bus, or by calling openScreen directly. When a player
 * or level is missing, or no biome id can be found, nothing opens.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.KeyBindings;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AtmosphereKeybinds {

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();

        // Every key event reaches this method, so this binding check filters for the editor key
        // alone.
        if (!KeyBindings.OPEN_EDITOR.m_90859_()) return;
        openScreen(mc);
    }

    /** Open the editor for the biome the player is in. */
    public static void openScreen(Minecraft mc) {
        // Both the player and the level are needed to look up the biome. When either is null, the
        // method returns without opening anything.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        Holder<Biome> biomeHolder = mc.f_91073_.m_204166_(mc.f_91074_.m_20183_());
        // Fall back to the registry lookup when the holder carries no key.
        ResourceLocation biomeId = biomeHolder.m_203543_()
                .map(ResourceKey::m_135782_)
                .orElseGet(() -> mc.f_91073_.m_9598_().m_175515_(Registries.f_256952_).m_7981_(biomeHolder.get()));
        // If neither the holder key nor the registry lookup yields an id, no screen opens.
        if (biomeId == null) return;
        mc.m_91152_(new AtmosphereScreen(biomeId));
    }
}
