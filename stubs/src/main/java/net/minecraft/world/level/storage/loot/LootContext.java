// Stand-in for Minecraft's LootContext: only the entity that a player condition is tested against.
package net.minecraft.world.level.storage.loot;

import net.minecraft.world.entity.Entity;

public class LootContext {
    private final Entity thisEntity;

    public LootContext(Entity thisEntity) {
        this.thisEntity = thisEntity;
    }

    public Entity thisEntity() { return thisEntity; }
}
