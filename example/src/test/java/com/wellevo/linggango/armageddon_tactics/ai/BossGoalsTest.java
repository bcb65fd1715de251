/*
 * Tests the goals that ArmageddonBossMixin gives an iron colossus, using the boss built by
 * ArmageddonBossMixinTest.boss and a player target placed by coordinates. One test seeds "IA" in
 * the boss's persistent data, runs a single SkillCoordinatorGoal tick and checks how far it rose
 * under each difficulty. The other drives SmarterBossAI through block breaking, a leap and a
 * teleport on extreme, and checks that normal does none of these. The test world is reset before
 * and after each test so the chosen difficulty and placed blocks never carry over.
 */
package com.wellevo.linggango.armageddon_tactics.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.wellevo.linggango.armageddon_tactics.mixin.ArmageddonBossMixinTest;
import com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

class BossGoalsTest {
    @BeforeEach
    @AfterEach
    void reset() { DifficultyTestWorld.reset(); }

    /**
     * Finds the first goal of the given type among those registered in f_21345_, and throws if the
     * boss has none.
     */
    private static <T extends Goal> T goal(Mob boss, Class<T> type) {
        return boss.f_21345_.m_148105_().stream().map(WrappedGoal::m_26015_).filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    /** An iron colossus at the origin, chasing a player at the given spot. */
    private static Mob chasing(double x, double y, double z) {
        // The boss always starts at (0, 64, 0), so the target's coordinates alone decide the
        // distance and height gap the goals see.
        Mob boss = ArmageddonBossMixinTest.boss("armageddon_mod:the_iron_colossus");
        boss.m_6034_(0, 64, 0);
        ServerPlayer target = DifficultyTestWorld.settledPlayer("Quarry");
        target.m_6034_(x, y, z);
        boss.m_6710_(target);
        return boss;
    }

    /**
     * Seeds IA at 100 and runs one tick of SkillCoordinatorGoal with the target one block away on
     * each of x and z, then returns how much IA rose.
     */
    private static double boostedIa(String difficulty) {
        DifficultyTestWorld.choose(difficulty, false);
        Mob boss = chasing(1, 64, 1);
        boss.getPersistentData().m_128347_("IA", 100.0);
        SkillCoordinatorGoal skills = goal(boss, SkillCoordinatorGoal.class);
        assertTrue(skills.m_8036_());
        skills.m_8037_();
        return boss.getPersistentData().m_128459_("IA") - 100.0;
    }

    @Test
    void skillChargeBoostScalesWithTheDifficulty() {
        // The rise per tick is 0 on cozy, 0.15 on normal, 0.45 on extreme and 1.05 on torture.
        assertEquals(0.0, boostedIa("cozy"), 1e-9);
        assertEquals(0.15, boostedIa("normal"), 1e-9);
        assertEquals(0.45, boostedIa("extreme"), 1e-9);
        assertEquals(1.05, boostedIa("torture"), 1e-9);
    }

    @Test
    void onExtremeAStuckBossBreaksBlocksThenLeapsOrTeleports() {
        DifficultyTestWorld.choose("extreme", false);
        Level level = DifficultyTestWorld.overworld();
        // The block above the boss has hardness 1.5 and the one beside it hardness 50. One tick
        // must break only the first, and the boss may not leap while the hard block remains.
        BlockPos above = new BlockPos(0, 65, 0);
        BlockPos hard = new BlockPos(1, 64, 0);
        level.m_46597_(above, new Block(1.5f).m_49966_());
        level.m_46597_(hard, new Block(50f).m_49966_());
        Mob pillared = chasing(0, 67.5, 2);
        SmarterBossAI ai = goal(pillared, SmarterBossAI.class);
        assertTrue(ai.m_8036_());
        ai.m_8056_();
        ai.m_8037_();
        assertTrue(level.m_8055_(above).m_60795_(), "breakable block broken");
        assertFalse(level.m_8055_(hard).m_60795_(), "hardness 50 stays");
        assertEquals(0.0, pillared.m_20184_().f_82480_);
        // Removing the hard block lets the next tick leap toward the player 3.5 blocks up, with a
        // vertical speed of 1.2.
        level.m_46961_(hard, false);
        ai.m_8037_();
        assertEquals(1.2, pillared.m_20184_().f_82480_, 1e-9, "leaps 0.8 x 1.5 up toward the pillaring player");

        // The target is 20 blocks away on x. Thirty ticks leave the boss at x = 0, and the 31st
        // moves it onto the target at x = 20.
        Mob stuck = chasing(20, 64, 0);
        SmarterBossAI far = goal(stuck, SmarterBossAI.class);
        far.m_8036_();
        far.m_8056_();
        for (int i = 0; i < 30; i++) far.m_8037_();
        assertEquals(0.0, stuck.m_20185_());
        far.m_8037_();
        assertEquals(20.0, stuck.m_20185_(), "teleports to the target after 31 stuck ticks");

        // On normal, 40 ticks against the same distant target leave the boss where it started.
        DifficultyTestWorld.choose("normal", false);
        Mob calm = chasing(20, 64, 0);
        SmarterBossAI normal = goal(calm, SmarterBossAI.class);
        normal.m_8036_();
        normal.m_8056_();
        for (int i = 0; i < 40; i++) normal.m_8037_();
        assertEquals(0.0, calm.m_20185_(), "no anti-cheese below extreme");
    }
}
