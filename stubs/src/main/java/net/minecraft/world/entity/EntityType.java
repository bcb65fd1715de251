// Stand-in for Minecraft's EntityType: an entity kind's id and factory.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final ResourceLocation id;
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(ResourceLocation id, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.factory = factory;
    }

    public ResourceLocation id() { return id; }

    public T m_20615_(Level level) { return factory == null ? null : factory.apply(this, level); }

    @Override
    public String toString() { return id.toString(); }
}
