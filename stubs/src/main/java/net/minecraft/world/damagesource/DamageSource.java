// Stand-in for Minecraft's DamageSource: what caused the damage and what dealt it.
package net.minecraft.world.damagesource;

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

    public String m_19385_() { return msgId; }

    public Entity m_7639_() { return causingEntity; }

    public Entity m_7640_() { return directEntity; }

    public Entity getDirectEntity() { return m_7640_(); }
}
