// Stand-in for the Block Factory's Bosses mod's UnderworldKnightEntity: the boss and its synced counters.
package net.unusual.blockfactorysbosses.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class UnderworldKnightEntity extends Mob {
    public static final EntityDataAccessor<Integer> DATA_spawn_animtime = new EntityDataAccessor<>(17);
    public static final EntityDataAccessor<Integer> DATA_die_animtime = new EntityDataAccessor<>(18);
    public static final EntityDataAccessor<Integer> DATA_armor_cooldown = new EntityDataAccessor<>(19);
    public static final EntityDataAccessor<Integer> DATA_attack_cooldown = new EntityDataAccessor<>(20);
    public static final EntityDataAccessor<Integer> DATA_hit_animtime = new EntityDataAccessor<>(21);
    public static final EntityDataAccessor<Integer> DATA_boss_phase = new EntityDataAccessor<>(22);

    public UnderworldKnightEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        for (EntityDataAccessor<Integer> key : java.util.List.of(DATA_spawn_animtime, DATA_die_animtime, DATA_armor_cooldown,
                DATA_attack_cooldown, DATA_hit_animtime, DATA_boss_phase)) {
            m_20088_().m_135372_(key, 0);
        }
    }
}
