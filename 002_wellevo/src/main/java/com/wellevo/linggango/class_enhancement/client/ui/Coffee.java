package com.wellevo.linggango.class_enhancement.client.ui;

import com.wellevo.linggango.class_enhancement.config.ClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

/** Small drawing and sound helpers of the Linggango screens' look, with the player's motion setting. */
public final class Coffee {
    private Coffee() {
    }

    /**
     * Whether screens animate. Off when the player turns off smooth transitions in the class
     * selection client config; on while that config is not loaded.
     */
    public static boolean motion() {
        return !ClientConfig.SPEC.isLoaded() || ClientConfig.SMOOTH_TRANSITION_FROM_DIFFICULTY.get();
    }

    /** 1px rectangle outline. */
    public static void outline(GuiGraphics g, int x, int y, int w, int h, int argb) {
        g.m_280509_(x, y, x + w, y + 1, argb);
        g.m_280509_(x, y + h - 1, x + w, y + h, argb);
        g.m_280509_(x, y + 1, x + 1, y + h - 1, argb);
        g.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** Plays a UI sound (not positioned in the world) on the client. */
    public static void play(SoundEvent sound, float pitch, float volume) {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound, pitch, volume));
    }
}
