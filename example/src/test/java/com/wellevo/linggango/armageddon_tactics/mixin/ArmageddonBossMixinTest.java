/*
 * Builds boss mobs with ArmageddonBossMixin applied and checks which goals its registerGoals
 * injection leaves behind. boss() registers an EntityType under the given id, creates the mob
 * through Mixins.create, and seeds a FloatGoal at priority 2 in both goal selectors. It then runs
 * the injection handler, so a result can be compared against that seed. BossGoalsTest reuses
 * boss() to obtain a colossus that already has its goals.
 */
package com.wellevo.linggango.armageddon_tactics.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld;

import example.Handlers;
import example.Mixins;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ArmageddonBossMixinTest {
    /** A stand-in boss mob: armageddon_mod's bosses are not in the tree. */
    public static class Boss extends PathfinderMob {
        public Boss(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }
    }

    /** A boss of the given registry id, made with the mixin applied and its registerGoals hook run. */
    public static Boss boss(String id) {
        // The type is registered under the requested id, so the id is the only thing that differs
        // between a listed boss and another mob.
        EntityType<Boss> type = new EntityType<>(new ResourceLocation(id), Boss::new, Boss.class);
        ForgeRegistries.ENTITY_TYPES.register(type.id(), type);
        Boss boss = Mixins.create(ArmageddonBossMixin.class, Boss.class, type, DifficultyTestWorld.overworld());
        // A FloatGoal at priority 2 in each selector serves as a marker: if it is gone, the hook
        // replaced the goals; if it is still there, the hook left them alone.
        boss.f_21345_.m_25352_(2, new FloatGoal(boss));
        boss.f_21346_.m_25352_(2, new FloatGoal(boss));
        // A non-cancellable callback that stands for registerGoals, passed to the handler found on
        // the generated class.
        Handlers.call(boss.getClass(), boss, "armageddon_tactics$injectSmarterAI", new CallbackInfo("registerGoals", false));
        return boss;
    }

    /**
     * Maps priority to goal class name, sorted by priority; two goals at the same priority would
     * keep only the last one seen.
     */
    private static Map<Integer, String> goals(GoalSelector selector) {
        Map<Integer, String> out = new TreeMap<>();
        for (WrappedGoal g : selector.m_148105_()) out.put(g.m_26012_(), g.m_26015_().getClass().getSimpleName());
        return out;
    }

    @Test
    void listedBossesGetTheNewGoalsAndOtherMobsKeepTheirs() {
        Mob boss = boss("armageddon_mod:the_iron_colossus");
        // For the colossus both marker goals are gone. The target selector holds one goal at
        // priority 1, and the goal selector holds the new goals at 0 and 1 plus others, with
        // FloatGoal now at 7.
        assertEquals(Map.of(1, "NearestAttackableTargetGoal"), goals(boss.f_21346_));
        assertEquals(Map.of(0, "SkillCoordinatorGoal", 1, "SmarterBossAI", 5, "WaterAvoidingRandomStrollGoal",
                6, "RandomLookAroundGoal", 7, "FloatGoal"), goals(boss.f_21345_));

        // An id not handled by the mixin keeps exactly the two seeded markers.
        Mob other = boss("armageddon_mod:some_minion");
        assertEquals(Map.of(2, "FloatGoal"), goals(other.f_21345_));
        assertEquals(Map.of(2, "FloatGoal"), goals(other.f_21346_));
    }
}
