// Stand-in for Minecraft's AttributeInstance: a base value and the modifiers applied to it.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Collection;

/**
 * Recomputes the value on every read and keeps one map of modifiers by id. Because of this,
 * transient and permanent modifiers behave the same, and no change notifies the owning attribute
 * map as it does in the game.
 */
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

    /** getValue: base, plus ADDITION, times (1 + MULTIPLY_BASE sum), times each (1 + MULTIPLY_TOTAL). */
    public double m_22135_() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) value += m.m_22218_();
        double result = value;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) result += value * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) result *= 1.0 + m.m_22218_();
        return attribute instanceof RangedAttribute r ? r.m_6740_(result) : result;
    }

    /** getModifiers. */
    public Set<AttributeModifier> m_22122_() { return Set.copyOf(modifiers.values()); }

    /** addPermanentModifier: a second modifier with the same id is refused, as in the game. */
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }

    /** removeModifier. */
    public void m_22130_(AttributeModifier modifier) { modifiers.remove(modifier.m_22209_()); }


    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    public Collection<AttributeModifier> modifiers() { return modifiers.values(); }

    public void m_22125_(AttributeModifier modifier) { m_22118_(modifier); }

    public void m_22120_(UUID id) { modifiers.remove(id); }
}
