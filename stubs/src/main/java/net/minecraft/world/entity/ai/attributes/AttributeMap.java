// Stand-in for Minecraft's AttributeMap: an entity's attribute instances.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances;

    public AttributeMap(Map<Attribute, AttributeInstance> instances) { this.instances = instances; }

    /** getSyncableAttributes: here every instance the entity has. */
    public Collection<AttributeInstance> m_22170_() { return new ArrayList<>(instances.values()); }

    /** getInstance: null when the entity has no such attribute. */
    public AttributeInstance m_22146_(Attribute attribute) { return instances.get(attribute); }

    /** hasAttribute */
    public boolean m_22171_(Attribute attribute) { return instances.containsKey(attribute); }
}
