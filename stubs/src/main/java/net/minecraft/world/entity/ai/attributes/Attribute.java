// Stand-in for Minecraft's Attribute: an id and its default value.
package net.minecraft.world.entity.ai.attributes;

/**
 * Can be built directly here, while the game's constructor is protected.
 */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    public Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public String m_22087_() { return descriptionId; }

    public double m_22082_() { return defaultValue; }

    @Override
    public String toString() { return descriptionId; }
}
