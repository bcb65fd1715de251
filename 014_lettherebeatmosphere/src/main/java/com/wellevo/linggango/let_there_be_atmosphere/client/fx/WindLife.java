package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeFx;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

/** Drives the wind each client tick, ahead of the particles, bits and sounds that read it. */
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class WindLife
{
    private WindLife() {}

    public static void onWindLifeTick(TickEvent.ClientTickEvent event)
    {
        // Runs once per client tick, at the end phase.
        if (event.phase != TickEvent.Phase.END)
        {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;

        // Without a level the push is switched off and the sound stopped, so nothing carries over
        // into the next world.
        if (level == null || player == null)
        {
            WindParticles.active = false;
            WindSound.silence();

            return;
        }

        // Freeze every wind counter while the game is paused.
        if (mc.m_91104_())
        {
            return;
        }

        boolean sky = level.m_6042_().f_223549_() && DynamicFogHandler.active();
        // Read before Wind.tick, at partial tick 0.
        float seconds = Wind.seconds(level, 0);

        // The wind only lives under an open sky, and only when living wind or shelter is on.
        if ((!FxConfig.livingWind && !FxConfig.windShelter) || !sky)
        {
            Wind.idle();
            Diagnostics.skip(Diagnostics.WIND, FxConfig.livingWind ? "no sky or master off" : "classic wind");
        }
        else
        {
            Wind.tick(level, player);
            Diagnostics.mark(Diagnostics.WIND, Diagnostics.detail() ? String.format("%s level %.2f, front %.2f, storm %.2f, shelter %.2f", Wind.mood(seconds), Wind.level(seconds), Wind.front, Wind.storm, Wind.shelter) : null);
        }

        // Pushing world particles only makes sense under the sky.
        WindParticles.update(level, seconds, player.m_20188_(), sky && BiomeFx.on(FxConfig.windParticles, BiomeFx.WIND_PARTICLES) && BiomeFx.amount(FxConfig.windParticleStrength, BiomeFx.WIND_PARTICLES) > 0);

        // Without a sky the bits stop spawning and the wind sound is silenced.
        if (sky)
        {
            WindBits.tick(level, player, seconds);
            WindSound.tick(level, player, seconds);
            Rustle.tick(level, player, seconds);
        }
        else
        {
            WindSound.silence();
        }
    }
}
