// Stand-in for Minecraft's DimensionSpecialEffects: a dimension's sky type and cloud height.
package net.minecraft.client.renderer;

public class DimensionSpecialEffects {
    private final float cloudLevel;
    private final SkyType skyType;

    public DimensionSpecialEffects(float cloudLevel, SkyType skyType) {
        this.cloudLevel = cloudLevel;
        this.skyType = skyType;
    }

    public float m_108871_() { return cloudLevel; }

    public DimensionSpecialEffects.SkyType m_108883_() { return skyType; }

    public static enum SkyType {
        NONE, NORMAL, END
    }
}
