// Stand-in for Forge's EntityAttributeModificationEvent: attributes added to entity types at load.
package net.minecraftforge.event.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<?>, Map<Attribute, Double>> added = new HashMap<>();

    /**
     * Sees only attributes added through this event, whereas Forge's version also reports the
     * type's existing defaults.
     */
    public boolean has(EntityType<? extends LivingEntity> type, Attribute attribute) {
        return added.getOrDefault(type, Map.of()).containsKey(attribute);
    }

    public void add(EntityType<? extends LivingEntity> type, Attribute attribute, double value) {
        added.computeIfAbsent(type, t -> new HashMap<>()).put(attribute, value);
    }
}
