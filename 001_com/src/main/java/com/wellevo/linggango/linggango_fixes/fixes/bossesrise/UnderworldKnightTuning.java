/*
 * Retunes the Underworld Knight boss from block_factorys_bosses through three Forge listeners,
 * which are added only when that mod is loaded. When a knight joins a level it gets a speed
 * modifier. When a knight whose DATA_boss_phase is 1 fires a soul shockwave, three more waves are
 * spawned in a fan. Each tick compares the knight's synced armor and attack counters with copies
 * saved in its persistent NBT, so changes made by the entity's own logic can be detected and
 * altered. Hurt events cut damage during part of the hit animation.
 */
package com.wellevo.linggango.linggango_fixes.fixes.bossesrise;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.unusual.blockfactorysbosses.entity.SoulShockwaveEntity;
import net.unusual.blockfactorysbosses.entity.UnderworldKnightEntity;
import net.unusual.blockfactorysbosses.init.BlockFactorysBossesModEntities;

public final class UnderworldKnightTuning {

    /**
     * Fixed id lets onJoin find an existing modifier, so a knight that joins again does not get a
     * second copy.
     */
    private static final UUID SPEED_ID = UUID.fromString("7c1d3f52-4b0e-4f7a-9d6a-2f3e8b51c0a4");
    /**
     * MULTIPLY_TOTAL multiplies the final value by 1 + 2.0, so a base of 0.3 becomes 0.9.
     */
    private static final double SPEED_BONUS = 2.0;

    /**
     * Written into DATA_armor_cooldown in place of the 3 that onTick detects.
     */
    private static final int ARMOR_HITS = 5;

    /**
     * onHurt cuts damage only while DATA_hit_animtime is between 1 and 105 - 60 = 45; values of 46
     * and above take full damage.
     */
    private static final int OPEN_TICKS = 60;

    private static final int STAGGER_TICKS = 105;

    /**
     * Multiplier for damage taken in that window, so 20 damage becomes 1.
     */
    private static final float RECOVERY_DAMAGE = 0.05F;

    /**
     * onTick adds its extra step only while the counter is below 39, so its own step never takes
     * the counter past 39.
     */
    private static final int ATTACK_READY = 40;

    private static final double FAN_DEGREES = 20.0;

    /**
     * Persistent-data keys. KEY_FAN marks waves made by fan, so onJoin does not fan them again and
     * cannot recurse.
     */
    private static final String KEY_ARMOR = "lt_knight_armor";
    private static final String KEY_COOLDOWN = "lt_knight_cooldown";
    private static final String KEY_FAN = "lt_knight_fan";

    private UnderworldKnightTuning() {}

    public static void register(IEventBus bus) {
        // Without the mod no listener is added, so none of the handlers ever run.
        if (!ModList.get().isLoaded("block_factorys_bosses")) return;
        bus.addListener(EventPriority.NORMAL, false, EntityJoinLevelEvent.class, UnderworldKnightTuning::onJoin);
        bus.addListener(EventPriority.NORMAL, false, LivingEvent.LivingTickEvent.class, UnderworldKnightTuning::onTick);
        // LOW priority runs after NORMAL listeners, so the multiplier applies to the amount those
        // listeners leave.
        bus.addListener(EventPriority.LOW, false, LivingHurtEvent.class, UnderworldKnightTuning::onHurt);
    }

    private static void onJoin(EntityJoinLevelEvent event) {
        // All work happens only when the level's m_5776_ check is false.
        if (event.getLevel().m_5776_()) return;
        Entity entity = event.getEntity();
        if (entity instanceof UnderworldKnightEntity knight) {
            AttributeInstance pace = knight.m_21051_(Attributes.f_22279_);
            // Skips knights that lack the attribute, and knights that already carry the modifier.
            if (pace != null && pace.m_22111_(SPEED_ID) == null) {
                pace.m_22125_(new AttributeModifier(SPEED_ID, "Linggango knight pace",
                        SPEED_BONUS, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
            return;
        }
        // The source wave is not removed, so it still flies alongside the three fan waves.
        if (entity instanceof SoulShockwaveEntity wave && !wave.getPersistentData().m_128471_(KEY_FAN)
                && wave.m_19749_() instanceof UnderworldKnightEntity owner && secondPhase(owner)) {
            fan(event.getLevel(), owner, wave);
        }
    }

    private static void onTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof UnderworldKnightEntity knight)
                || knight.m_9236_().m_5776_()) return;
        SynchedEntityData data = knight.m_20088_();
        CompoundTag memory = knight.getPersistentData();
        if (data.m_135370_(UnderworldKnightEntity.DATA_spawn_animtime) > 0
                || data.m_135370_(UnderworldKnightEntity.DATA_die_animtime) > 0) return;
        // lastArmor is the value saved on the previous tick, or 0 if none was saved. A change from
        // 0 to 3 is rewritten to 5 once; later ticks see a saved value that is not 0 and leave the
        // counter alone.
        int armor = data.m_135370_(UnderworldKnightEntity.DATA_armor_cooldown);
        int lastArmor = memory.m_128441_(KEY_ARMOR) ? memory.m_128451_(KEY_ARMOR) : 0;
        if (armor == 3 && lastArmor == 0) {
            data.m_135381_(UnderworldKnightEntity.DATA_armor_cooldown, ARMOR_HITS);
            armor = ARMOR_HITS;
        }
        // Saved every tick so that the next tick compares against this tick's value.
        memory.m_128405_(KEY_ARMOR, armor);

        // A missing key reads as 0 here.
        int cooldown = data.m_135370_(UnderworldKnightEntity.DATA_attack_cooldown);
        int lastCooldown = memory.m_128451_(KEY_COOLDOWN);
        // In phase 1, a rise of exactly one since the last tick is taken to be the entity's own
        // step, and a second step is added. For example, saved 10 and now 11 becomes 12. The
        // stored 12 then matches the next +1 to 13.
        if (secondPhase(knight) && cooldown == lastCooldown + 1 && cooldown < ATTACK_READY - 1) {
            cooldown++;
            data.m_135381_(UnderworldKnightEntity.DATA_attack_cooldown, cooldown);
        }
        memory.m_128405_(KEY_COOLDOWN, cooldown);
    }

    private static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof UnderworldKnightEntity knight)) return;
        // For example, a stagger of 30 scales the hit by 0.05, while 0 or 50 leaves it unchanged.
        int stagger = knight.m_20088_().m_135370_(UnderworldKnightEntity.DATA_hit_animtime);
        if (stagger > 0 && stagger <= STAGGER_TICKS - OPEN_TICKS) {
            event.setAmount(event.getAmount() * RECOVERY_DAMAGE);
        }
    }

    /**
     * Only a phase value of exactly 1 counts as the second phase.
     */
    private static boolean secondPhase(UnderworldKnightEntity knight) {
        return knight.m_20088_().m_135370_(UnderworldKnightEntity.DATA_boss_phase) == 1;
    }


    /**
     * Aims from the knight's m_20185_/m_20189_ position at m_20188_ - 0.1 toward half the target's
     * m_20206_ above its m_20182_. It spawns waves at -20, 0 and +20 degrees around that aim.
     */
    private static void fan(Level level, UnderworldKnightEntity knight, SoulShockwaveEntity source) {
        LivingEntity target = knight.m_5448_();
        // A knight with no target adds no waves.
        if (target == null) return;
        Vec3 from = new Vec3(knight.m_20185_(), knight.m_20188_() - 0.1, knight.m_20189_());
        Vec3 aim = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(from);
        // A near-zero aim vector has no usable direction, so no waves are spawned.
        if (aim.m_82556_() < 1.0E-4) return;
        for (int i = -1; i <= 1; i++) {
            Vec3 direction = aim.m_82524_((float) Math.toRadians(FAN_DEGREES * i));
            SoulShockwaveEntity wave = new SoulShockwaveEntity(BlockFactorysBossesModEntities.SOUL_SHOCKWAVE.get(), level);
            // The mark is set before the spawn, so this wave's own join event skips the fan.
            wave.getPersistentData().m_128379_(KEY_FAN, true);
            wave.m_5602_(knight);
            // Copies two values from the source wave so the fan waves match it.
            wave.m_36781_(source.m_36789_());
            wave.m_36735_(source.m_150123_());
            wave.m_20242_(true);
            wave.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            wave.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
            wave.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 1.0F, 0.0F);
            level.m_7967_(wave);
        }
    }
}
