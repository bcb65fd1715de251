/*
 * Builds a Beast with MobMixin applied through Mixins.create and calls the mixin's
 * difficultyEnhancement$addVengefulGoals handler directly through Handlers.call. It then checks
 * the goals the handler added and that both goals start only on a vengeful tier. The handler needs
 * the same entity type and level the Beast was built with, plus a fresh CallbackInfo.
 */
package com.wellevo.linggango.difficulty_enhancement.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld;
import com.wellevo.linggango.difficulty_enhancement.DifficultyTestWorld.Beast;
import com.wellevo.linggango.difficulty_enhancement.ai.VengefulAttackGoal;

import example.Handlers;
import example.Mixins;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;

class MobMixinTest {
    @BeforeEach
    @AfterEach
    void reset() { DifficultyTestWorld.reset(); }

    @Test
    void animalsGetVengefulGoalsThatActOnlyOnVengefulTiers() {
        Beast beast = Mixins.create(MobMixin.class, Beast.class, DifficultyTestWorld.BEAST, DifficultyTestWorld.overworld());
        Handlers.call(beast.getClass(), beast, "difficultyEnhancement$addVengefulGoals", DifficultyTestWorld.BEAST,
                DifficultyTestWorld.overworld(), new CallbackInfo("<init>", false));
        // The first entry of f_21346_ must be a HurtByTargetGoal, and f_21345_ must hold exactly
        // one goal, whose m_26012_ is 3.
        Goal target = beast.f_21346_.m_148105_().stream().map(WrappedGoal::m_26015_).findFirst().orElseThrow();
        List<WrappedGoal> goals = List.copyOf(beast.f_21345_.m_148105_());
        assertTrue(target instanceof HurtByTargetGoal);
        assertEquals(1, goals.size());
        assertEquals(3, goals.get(0).m_26012_());
        VengefulAttackGoal attack = (VengefulAttackGoal) goals.get(0).m_26015_();

        // On normal, neither goal's m_8036_ is true, even though the player is set on the Beast
        // through both m_6703_ and m_6710_.
        DifficultyTestWorld.choose("normal", false);
        ServerPlayer player = DifficultyTestWorld.settledPlayer("Prey");
        beast.m_6703_(player);
        beast.m_6710_(player);
        assertFalse(target.m_8036_());
        assertFalse(attack.m_8036_());

        DifficultyTestWorld.choose("torture", false);
        // The Beast is lowered to 15 first so that a later rise to 16 is visible.
        beast.m_21153_(15f);
        assertTrue(target.m_8036_());
        assertTrue(attack.m_8036_());
        attack.m_8037_();
        // vengefulDamage 2 times torture's 2, then the player's damage on torture, 2 again
        assertEquals(92f, player.m_21223_());
        assertEquals(16f, beast.m_21223_(), "lifesteal 1 heals the animal");
    }
}
