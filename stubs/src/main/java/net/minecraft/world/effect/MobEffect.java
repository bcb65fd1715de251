// Stand-in for Minecraft's MobEffect: a status effect, and whether it is beneficial.
package net.minecraft.world.effect;

public class MobEffect {
    private final boolean beneficial;

    public MobEffect() { this(true); }

    public MobEffect(boolean beneficial) { this.beneficial = beneficial; }

    public boolean m_19486_() { return beneficial; }
}
