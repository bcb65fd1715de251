// Stand-in for Minecraft's SimpleSoundInstance: holds the sound, pitch and volume it was made with.
package net.minecraft.client.resources.sounds;
import net.minecraft.util.RandomSource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance implements SoundInstance {
    public final SoundEvent sound;
    public final float pitch;
    public final float volume;
    private SoundSource source = SoundSource.MASTER;
    private double x;
    private double y;
    private double z;

    public SimpleSoundInstance(SoundEvent sound, float pitch, float volume) {
        this.sound = sound;
        this.pitch = pitch;
        this.volume = volume;
    }

    /** A sound played at a place in the world. */
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random, double x, double y, double z) {
        this(sound, pitch, volume);
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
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
    public SoundSource m_8070_() { return source; }

    @Override
    public boolean m_7796_() { return true; }

    @Override
    public float m_7769_() { return volume; }

    @Override
    public double m_7772_() { return x; }

    @Override
    public double m_7780_() { return y; }

    @Override
    public double m_7778_() { return z; }

    @Override
    public Attenuation m_7438_() { return Attenuation.NONE; }
}
