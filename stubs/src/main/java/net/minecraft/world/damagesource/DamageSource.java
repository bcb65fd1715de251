// Stand-in for Minecraft's DamageSource: what caused the damage and what dealt it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** A source of the given damage type; its message id is the type's path. */
    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type.m_135782_().m_135815_(), directEntity, causingEntity);
    }

    /** is(damage type): the type named by this source's message id. */
    public boolean m_276093_(ResourceKey<DamageType> type) {
        return type.m_135782_().equals(new ResourceLocation(msgId));
    }

    public String m_19385_() { return msgId; }

    public Entity m_7639_() { return causingEntity; }

    public Entity m_7640_() { return directEntity; }

    public Entity getDirectEntity() { return m_7640_(); }
}
