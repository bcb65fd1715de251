// Stand-in for Minecraft's AttributeInstance: a base value and the modifiers added to it (not applied to the value).
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.m_22082_();
    }

    public Attribute m_22099_() { return attribute; }

    public double m_22115_() { return baseValue; }

    public void m_22100_(double value) { this.baseValue = value; }

    public double m_22135_() { return baseValue; }

    /** getModifiers. */
    public Set<AttributeModifier> m_22122_() { return Set.copyOf(modifiers.values()); }

    /** addPermanentModifier: a second modifier with the same id is refused, as in the game. */
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }

    /** removeModifier. */
    public void m_22130_(AttributeModifier modifier) { modifiers.remove(modifier.m_22209_()); }
}
