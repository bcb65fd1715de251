// Stand-in for Minecraft's SimpleSoundInstance: holds the sound, pitch and volume it was made with.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance implements SoundInstance {
    public final SoundEvent sound;
    public final float pitch;
    public final float volume;

    public SimpleSoundInstance(SoundEvent sound, float pitch, float volume) {
        this.sound = sound;
        this.pitch = pitch;
        this.volume = volume;
    }

    /** forUI(sound, pitch, volume). */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, pitch, volume);
    }

    /** forUI(sound, pitch). */
    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) { return new SimpleSoundInstance(sound, pitch, 0.25F); }

    /** forUI(sound holder, pitch). */
    public static SimpleSoundInstance m_263171_(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound.m_203334_(), pitch, 0.25F);
    }

    @Override
    public ResourceLocation m_7904_() { return sound.m_11660_(); }

    /** The sounds made here are UI sounds: master channel, relative to the listener, not attenuated. */
    @Override
    public SoundSource m_8070_() { return SoundSource.MASTER; }

    @Override
    public boolean m_7796_() { return true; }

    @Override
    public float m_7769_() { return volume; }

    @Override
    public double m_7772_() { return 0; }

    @Override
    public double m_7780_() { return 0; }

    @Override
    public double m_7778_() { return 0; }

    @Override
    public Attenuation m_7438_() { return Attenuation.NONE; }
}
