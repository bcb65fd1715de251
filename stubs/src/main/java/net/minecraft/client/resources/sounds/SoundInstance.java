// Stand-in for Minecraft's SoundInstance: a sound to be played, with its id, category, volume and position.
package net.minecraft.client.resources.sounds;
import net.minecraft.util.RandomSource;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }

    ResourceLocation m_7904_();

    SoundSource m_8070_();

    boolean m_7796_();

    float m_7769_();

    double m_7772_();

    double m_7780_();

    double m_7778_();

    Attenuation m_7438_();

    static RandomSource m_235150_() { return RandomSource.m_216327_(); }
}
