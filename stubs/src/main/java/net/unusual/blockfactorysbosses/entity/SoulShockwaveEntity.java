// Stand-in for the Block Factory's Bosses mod's SoulShockwaveEntity: the knight's shockwave projectile.
package net.unusual.blockfactorysbosses.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class SoulShockwaveEntity extends AbstractArrow {
    public SoulShockwaveEntity(EntityType<? extends SoulShockwaveEntity> type, Level level) { super(type, level); }
}
