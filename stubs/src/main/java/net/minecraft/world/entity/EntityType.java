// Stand-in for Minecraft's EntityType: an entity kind's id and factory.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.Level;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.tags.TagKey;

/**
 * Creating an entity gives null for types built without a factory, and the never-set static field
 * is null, while the game builds and registers every type. Tag checks read only the set filled
 * through tags().
 */
public class EntityType<T extends Entity> {
    public static final EntityType<EnderDragon> f_20565_ = new EntityType<>(new ResourceLocation("ender_dragon"), EnderDragon::new, EnderDragon.class);
    public static final EntityType<Mob> f_20496_ = new EntityType<>(new ResourceLocation("wither"), null, Mob.class);
    public static final EntityType<Mob> f_20563_ = new EntityType<>(new ResourceLocation("elder_guardian"), null, Mob.class);

    private final ResourceLocation id;
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final Class<? extends Entity> baseClass;

    public EntityType(ResourceLocation id, BiFunction<EntityType<T>, Level, T> factory) { this(id, factory, Entity.class); }

    public EntityType(ResourceLocation id, BiFunction<EntityType<T>, Level, T> factory, Class<? extends Entity> baseClass) {
        this.id = id;
        this.factory = factory;
        this.baseClass = baseClass;
    }

    /** getBaseClass */
    public Class<? extends Entity> m_142225_() { return baseClass; }

    public ResourceLocation id() { return id; }

    public T m_20615_(Level level) { return factory == null ? null : factory.apply(this, level); }

    @Override
    public String toString() { return id.toString(); }

    private final Set<TagKey<EntityType<?>>> tags = new HashSet<>();

    public boolean m_204039_(TagKey<EntityType<?>> tag) { return tags.contains(tag); }

    /** The tags this type is in (filled by whoever loads tag data). */
    public Set<TagKey<EntityType<?>>> tags() { return tags; }

    public static EntityType<LightningBolt> f_20465_;
}
