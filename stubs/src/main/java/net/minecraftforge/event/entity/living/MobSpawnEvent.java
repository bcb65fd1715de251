// Stand-in for Forge's MobSpawnEvent and its FinalizeSpawn stage.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.eventbus.api.Cancelable;

/**
 * Unlike Forge's event, keeps no spawn coordinates, difficulty or spawn type.
 */
public abstract class MobSpawnEvent extends LivingEvent {
    private final ServerLevelAccessor level;
    private final Mob mob;

    protected MobSpawnEvent(Mob mob, ServerLevelAccessor level) {
        super(mob);
        this.mob = mob;
        this.level = level;
    }

    @Override
    public Mob getEntity() { return mob; }

    public ServerLevelAccessor getLevel() { return level; }

    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        public FinalizeSpawn(Mob mob, ServerLevelAccessor level) { super(mob, level); }
    }
}
