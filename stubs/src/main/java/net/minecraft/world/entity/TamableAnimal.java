// Stand-in for Minecraft's TamableAnimal: a mob with an owner.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * The owner is a plain field, and there is no tamed flag.
 */
public abstract class TamableAnimal extends Mob implements OwnableEntity {
    private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    @Override
    public UUID m_21805_() { return owner; }

    public void m_21816_(UUID owner) { this.owner = owner; }

    @Override
    public Entity m_269323_() { return owner != null && m_9236_() instanceof ServerLevel level ? level.m_8791_(owner) : null; }

    public boolean m_21830_(LivingEntity entity) { return entity.m_20148_().equals(owner); }
}
