/*
 * Swaps in custom AI for sixteen armageddon_mod bosses as each Mob is built. Right after the
 * constructor's registerGoals call, the injected method reads the entity type's registry key and
 * returns for any other namespace or path. For listed bosses, it empties both shadowed goal
 * selectors and adds player targeting. PathfinderMob instances also get SkillCoordinatorGoal, a
 * SmarterBossAI tuned from a per-path table, and a stroll goal. Every listed boss gets look-around
 * and float goals, and the path handed to SkillCoordinatorGoal must match the names tested there.
 */
package com.wellevo.linggango.armageddon_tactics.mixin;

import com.wellevo.linggango.armageddon_tactics.ai.SkillCoordinatorGoal;
import com.wellevo.linggango.armageddon_tactics.ai.SmarterBossAI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public abstract class ArmageddonBossMixin {

    /**
     * f_21345_ receives the behaviour goals below, and f_21346_ receives the player targeting
     * goal.
     */
    @Shadow public GoalSelector f_21345_;
    @Shadow public GoalSelector f_21346_;

    /**
     * Injected in the Mob constructor right after its registerGoals call returns, so the boss's
     * own registerGoals override has fully run and its goals can be cleared.
     */
    @Inject(method = "<init>", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Mob;registerGoals()V", shift = At.Shift.AFTER))
    protected void armageddon_tactics$injectSmarterAI(CallbackInfo ci) {
        // Java rejects a direct cast from the mixin type; at runtime this is the Mob under
        // construction.
        Mob mob = (Mob) (Object) this;
        ResourceLocation entityKey = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        // This runs for every Mob, so the namespace check is the first filter; a null key or
        // another namespace leaves the mob's own goals untouched.
        if (entityKey == null || !entityKey.m_135827_().equals("armageddon_mod")) return;

        // The path must match exactly; a boss absent from the list below keeps its original goals.
        String path = entityKey.m_135815_();
        // Only the listed bosses
        if (path.equals("the_iron_colossus") || path.equals("the_gobelin_lord") ||
            path.equals("arion_tyrant_of_the_emerald_wrath_ravager") || path.equals("arion_tyrant_of_the_emerald_wrath_soldat") ||
            path.equals("eldorath_the_ancient_builder") || path.equals("zoranth_the_forgotten_one") ||
            path.equals("elvenite_paladin") || path.equals("vaedric_the_fallen_wanderer") ||
            path.equals("bringer_of_doom") || path.equals("bringer_of_doom_p_2") ||
            path.equals("the_famine") || path.equals("the_chaos") ||
            path.equals("the_discord") || path.equals("sanghor_lord_of_blood") ||
            path.equals("zoranth_newborn_of_the_zenith") || path.equals("nyxaris_the_veil_of_oblivion")) {

            // 1. Clear out all default targeting/goals
            this.f_21345_.m_262460_(goal -> true);
            // Both selectors are emptied with an always-true predicate before anything is added,
            // so the goals below make up the boss's whole set.
            this.f_21346_.m_262460_(goal -> true);

            // 2. Re-add standard targeting to players
            this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(mob, Player.class, false));

            // Non-PathfinderMob bosses skip the three goals below that need a PathfinderMob, and
            // keep only player targeting, look-around and float.
            if (mob instanceof PathfinderMob pathfinderMob) {
                // 3. Inject SmarterBossAI and SkillCoordinatorGoal
                double customSpeed;
                // Left without initialisers: every branch, including the final else, assigns all
                // seven, which Java requires before their use in the constructors below.
                boolean canBreakBlocks;
                double leapY;
                double leapXz;
                int recoveryTicks;
                int windupTicks;
                float reachMultiplier;

                // Tuning per boss covers navigation speed, whether stuck handling may break
                // blocks, leap strengths, the two cooldown parts and the reach multiplier.
                // Example: the_iron_colossus attacks every 35 + 12 = 47 ticks.
                if (path.equals("the_iron_colossus")) {
                    // Passed to navigation each time SmarterBossAI requests a path to the target.
                    customSpeed = 1.05;
                    canBreakBlocks = true;
                    leapY = 0.8;
                    leapXz = 0.6;
                    // SmarterBossAI only ever uses recoveryTicks and windupTicks summed into one
                    // cooldown, so only their total affects timing.
                    recoveryTicks = 35;
                    windupTicks = 12;
                    reachMultiplier = 2.2f;
                } else if (path.equals("the_gobelin_lord")) {
                    customSpeed = 1.35;
                    // The only listed boss that cannot break blocks, so when stuck it goes
                    // straight to a leap or a teleport.
                    canBreakBlocks = false;
                    leapY = 0.8;
                    leapXz = 0.9;
                    recoveryTicks = 25;
                    windupTicks = 8;
                    reachMultiplier = 1.8f;
                } else if (path.equals("arion_tyrant_of_the_emerald_wrath_ravager")) {
                    customSpeed = 1.45;
                    canBreakBlocks = true;
                    leapY = 0.85;
                    leapXz = 1.1;
                    recoveryTicks = 24;
                    windupTicks = 12;
                    reachMultiplier = 1.5f;
                } else if (path.equals("arion_tyrant_of_the_emerald_wrath_soldat")) {
                    customSpeed = 1.15;
                    canBreakBlocks = true;
                    leapY = 0.75;
                    leapXz = 0.85;
                    recoveryTicks = 45;
                    windupTicks = 18;
                    reachMultiplier = 1.2f;
                } else if (path.equals("eldorath_the_ancient_builder")) {
                    customSpeed = 1.10;
                    canBreakBlocks = true;
                    leapY = 0.8;
                    leapXz = 0.7;
                    recoveryTicks = 40;
                    windupTicks = 16;
                    reachMultiplier = 1.6f;
                } else if (path.equals("zoranth_the_forgotten_one")) {
                    customSpeed = 1.20;
                    canBreakBlocks = true;
                    leapY = 0.9;
                    leapXz = 1.2;
                    recoveryTicks = 30;
                    windupTicks = 14;
                    reachMultiplier = 2.2f;
                } else if (path.equals("elvenite_paladin")) {
                    customSpeed = 1.10;
                    canBreakBlocks = true;
                    leapY = 0.6;
                    leapXz = 0.7;
                    recoveryTicks = 55;
                    windupTicks = 18;
                    reachMultiplier = 1.8f;
                } else if (path.equals("vaedric_the_fallen_wanderer")) {
                    customSpeed = 1.30;
                    canBreakBlocks = true;
                    leapY = 1.0;
                    leapXz = 1.1;
                    recoveryTicks = 30;
                    windupTicks = 12;
                    reachMultiplier = 2.0f;
                } else if (path.equals("bringer_of_doom")) {
                    customSpeed = 1.15;
                    canBreakBlocks = true;
                    leapY = 0.8;
                    leapXz = 0.8;
                    recoveryTicks = 45;
                    windupTicks = 16;
                    reachMultiplier = 2.5f;
                } else if (path.equals("bringer_of_doom_p_2")) {
                    customSpeed = 1.25;
                    canBreakBlocks = true;
                    leapY = 1.2;
                    leapXz = 1.0;
                    recoveryTicks = 35;
                    windupTicks = 12;
                    reachMultiplier = 2.5f;
                } else if (path.equals("the_famine")) {
                    customSpeed = 1.15;
                    canBreakBlocks = true;
                    leapY = 0.7;
                    leapXz = 0.8;
                    recoveryTicks = 40;
                    windupTicks = 14;
                    reachMultiplier = 1.8f;
                } else if (path.equals("the_chaos")) {
                    customSpeed = 1.20;
                    canBreakBlocks = true;
                    // The highest leapY in the table; SmarterBossAI multiplies it by 1.5, which
                    // gives a vertical leap speed of 1.95.
                    leapY = 1.3;
                    leapXz = 1.0;
                    recoveryTicks = 35;
                    windupTicks = 12;
                    reachMultiplier = 1.5f;
                } else if (path.equals("the_discord")) {
                    customSpeed = 1.20;
                    canBreakBlocks = true;
                    leapY = 1.0;
                    leapXz = 1.0;
                    recoveryTicks = 40;
                    windupTicks = 15;
                    reachMultiplier = 1.6f;
                } else if (path.equals("sanghor_lord_of_blood")) {
                    customSpeed = 1.15;
                    canBreakBlocks = true;
                    leapY = 0.8;
                    leapXz = 0.85;
                    recoveryTicks = 50;
                    windupTicks = 16;
                    reachMultiplier = 2.5f;
                } else if (path.equals("zoranth_newborn_of_the_zenith")) {
                    customSpeed = 1.15;
                    canBreakBlocks = true;
                    leapY = 1.0;
                    leapXz = 0.9;
                    recoveryTicks = 55;
                    windupTicks = 15;
                    reachMultiplier = 2.0f;
                } else {
                    // nyxaris_the_veil_of_oblivion
                    customSpeed = 1.10;
                    canBreakBlocks = true;
                    leapY = 0.9;
                    leapXz = 0.8;
                    recoveryTicks = 60;
                    windupTicks = 18;
                    // Nyxaris has the largest reach multiplier and the longest cooldown, 60 + 18 =
                    // 78 ticks.
                    reachMultiplier = 3.0f;
                }

                // Add Skill Coordinator as Priority 0
                this.f_21345_.m_25352_(0, new SkillCoordinatorGoal(pathfinderMob, path));

                // Add enhanced SmarterBossAI directly after Skill Coordinator
                this.f_21345_.m_25352_(1, new SmarterBossAI(pathfinderMob, customSpeed, canBreakBlocks, leapY, leapXz, recoveryTicks, windupTicks, reachMultiplier));

                // Adajouter WaterAvoidingRandomStrollGoal à très faible priorité (5) si c'est un PathfinderMob
                this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(pathfinderMob, 0.5D));
            }

            // Add basic ambient goals with lowest priority
            this.f_21345_.m_25352_(6, new RandomLookAroundGoal(mob));
            // Lower priority numbers win when controls conflict. SmarterBossAI at 1, holding MOVE
            // and LOOK, keeps goals at 5 and 6 that need those controls from running while it is
            // active. SkillCoordinatorGoal at 0 claims no controls and blocks nothing.
            this.f_21345_.m_25352_(7, new FloatGoal(mob));
        }
    }
}
