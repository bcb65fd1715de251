// Stand-in for Minecraft's SoundManager: records the sounds played instead of playing them.
package net.minecraft.client.sounds;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void m_120367_(SoundInstance sound) { played.add(sound); }

    public List<SoundInstance> played() { return played; }

    /** isActive: played and, for a ticking sound, not yet stopped. */
    public boolean m_120403_(SoundInstance sound) {
        return played.contains(sound) && !(sound instanceof AbstractTickableSoundInstance t && t.m_7801_());
    }
}
