// Stand-in for Minecraft's AttributeSupplier: the attributes an entity type has, with their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> base;

    public AttributeSupplier(Map<Attribute, Double> base) { this.base = base; }

    /** hasAttribute */
    public boolean m_22258_(Attribute attribute) { return base.containsKey(attribute); }

    /** getBaseValue */
    public double m_22253_(Attribute attribute) {
        Double value = base.get(attribute);
        if (value == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return value;
    }
}
