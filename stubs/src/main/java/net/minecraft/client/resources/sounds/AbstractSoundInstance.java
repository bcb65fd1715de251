// Stand-in for Minecraft's AbstractSoundInstance: a sound's event, volume, pitch, place and looping.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource f_119570_;
    protected final RandomSource f_119571_;
    protected float f_119573_ = 1f;
    protected float f_119574_ = 1f;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.f_119570_ = source;
        this.f_119571_ = random;
    }

    @Override
    public ResourceLocation m_7904_() { return sound.m_11660_(); }

    @Override
    public SoundSource m_8070_() { return f_119570_; }

    @Override
    public boolean m_7796_() { return f_119582_; }

    /**
     * Returns the stored volume as is; Minecraft multiplies it by a value sampled from the
     * resolved sound.
     */
    @Override
    public float m_7769_() { return f_119573_; }

    public float pitch() { return f_119574_; }

    @Override
    public double m_7772_() { return f_119575_; }

    @Override
    public double m_7780_() { return f_119576_; }

    @Override
    public double m_7778_() { return f_119577_; }

    @Override
    public SoundInstance.Attenuation m_7438_() { return f_119580_; }
}
