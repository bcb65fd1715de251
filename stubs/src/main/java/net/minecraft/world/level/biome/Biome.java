// Stand-in for Minecraft's Biome.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {

    private final float temperature;
    private final float downfall;
    private final boolean hasPrecipitation;

    public Biome(float temperature, float downfall, boolean hasPrecipitation) {
        this.temperature = temperature;
        this.downfall = downfall;
        this.hasPrecipitation = hasPrecipitation;
    }

    public float m_47554_() { return temperature; }

    public boolean m_264473_() { return hasPrecipitation; }

    /**
     * Uses the base temperature alone, while the game adjusts it for the position's height.
     */
    public boolean m_198904_(BlockPos pos) { return temperature < 0.15f; }

    public Biome.Precipitation m_264600_(BlockPos pos) {
        if (!hasPrecipitation) return Precipitation.NONE;
        return m_198904_(pos) ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public Biome.ClimateSettings getModifiedClimateSettings() { return new ClimateSettings(hasPrecipitation, temperature, downfall); }

    public static enum Precipitation {
        NONE, RAIN, SNOW
    }

    public record ClimateSettings(boolean f_263819_, float f_47681_, float f_47683_) {
    }
}
