package com.wellevo.linggango.linggango_tweaks.skill;

import com.wellevo.linggango.class_api.feature.ClassFeatures;
import com.wellevo.linggango.class_api.feature.ClassPassive;
import com.wellevo.linggango.class_api.feature.ClassSkill;
import com.wellevo.linggango.class_api.feature.FeatureContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The gambler.
 * <p>
 * {@code roll_the_dice} plays a 2s roll; when it runs out one random outcome is
 * granted and the cooldown starts.
 * <ul>
 * <li>A normal roll grants one of six outcomes.</li>
 * <li>A <b>jackpot</b> (10%) grants all six outcomes at once.</li>
 * </ul>
 * The Loaded Dice passive sometimes shrugs off harmful effects and now and then
 * strengthens a beneficial one.
 */
@Mod.EventBusSubscriber(modid = "linggango_tweaks", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GamblerClass {

    /**
     * Only static members; no instances are made.
     */
    private GamblerClass() {}

    public static final String ID = "gambler";

    public static final String SKILL = "roll_the_dice";

    /** Chance a roll is a jackpot. */
    static final float JACKPOT_HIT_CHANCE = 0.10f;

    static final float JACKPOT_HIT_MULTIPLIER = 2.5f;

    /** Chance, checked once a second, that Loaded Dice raises a beneficial effect's amplifier. */
    static final float BAD_LUCK_CHANCE = 0.05f;

    static final float BAD_LUCK_MULTIPLIER = 2.0f;

    /** Chance Loaded Dice shrugs off a harmful effect. */
    private static final float SHRUG_CHANCE = 0.25f;

    private static final ResourceLocation LOADED_DICE = SkillManager.id("loaded_dice");

    /** Effects Loaded Dice never strengthens. */
    private static final Set<ResourceLocation> NEVER_LOADED = Set.of(
            new ResourceLocation("enigmaticdice", "day_on_the_moon"));

    private static final String ROLL_TIMER = "lt_gambler_roll_timer";

    /** The roll length - 2s at 20 tps. The roll and the cooldown's start land when it runs out. */
    private static final int ROLL_TICKS = 40;

    static void register() {
        ClassFeatures.registerSkill(SkillManager.id(SKILL), new RollTheDice());
        ClassFeatures.registerPassive(LOADED_DICE, new LoadedDice());
    }

    /**
     * The roll timer lives in the player's persistent data, so each player has their own roll and
     * this object holds no state.
     */
    private static final class RollTheDice implements ClassSkill {
        @Override
        public boolean activate(FeatureContext ctx) {
            CompoundTag data = ctx.player().getPersistentData();
            // An activation while a roll is still running is refused and the timer is left as it
            // is.
            if (data.m_128451_(ROLL_TIMER) > 0) {
                return false;
            }
            data.m_128405_(ROLL_TIMER, ROLL_TICKS);
            return true;
        }

        @Override
        public void tick(FeatureContext ctx) {
            ServerPlayer p = ctx.player();
            CompoundTag data = p.getPersistentData();
            // At zero or below nothing happens until the next activation sets the timer again.
            int rollTimer = data.m_128451_(ROLL_TIMER);
            if (rollTimer <= 0) {
                return;
            }
            rollTimer--;
            data.m_128405_(ROLL_TIMER, rollTimer);

            // A click every fourth tick. From 40 this plays at 36, 32, ..., 4 and 0, which is ten
            // clicks, each at a random pitch between 1.5 and 2.0.
            if (rollTimer % 4 == 0) {
                SkillManager.playCustomSound(p, "minecraft:ui.button.click", 0.5f, 1.5f + p.m_9236_().f_46441_.m_188501_() * 0.5f);
            }
            // The outcome lands only on the tick the timer reaches exactly zero, so it fires once
            // per roll.
            if (rollTimer != 0) {
                return;
            }
            boolean jackpot = p.m_9236_().f_46441_.m_188501_() < JACKPOT_HIT_CHANCE;
            if (jackpot) {
                // All six outcomes at once, without their own sounds.
                for (int outcome = 0; outcome < 6; outcome++) {
                    outcome(p, outcome, false);
                }
                SkillManager.playCustomSound(p, "minecraft:ui.toast.challenge_complete", 1.0f, 1.2f);
                p.m_5661_(Component.m_237115_("linggango_tweaks.gambler.jackpot").m_130940_(ChatFormatting.GOLD), true);
            } else {
                // Indices 0 to 4 have their own case, and any other index falls to the default
                // case.
                outcome(p, p.m_9236_().f_46441_.m_188503_(6), true);
            }
            // The cooldown starts after the outcome, not at activation, so it runs from the end of
            // the 2s roll.
            ctx.startCooldown();
        }

        @Override
        public void unequip(FeatureContext ctx) {
            // Clearing the timer drops a roll in progress, so no outcome and no cooldown follow.
            ctx.player().getPersistentData().m_128405_(ROLL_TIMER, 0);
        }

        @Override
        public boolean active(FeatureContext ctx) {
            // The skill reports active for the whole 40-tick roll.
            return ctx.player().getPersistentData().m_128451_(ROLL_TIMER) > 0;
        }
    }

    /** Grants one rolled outcome, optionally with its sound. */
    private static void outcome(ServerPlayer p, int outcome, boolean sound) {
        switch (outcome) {
            case 0 -> { // Repair a quarter of each worn or held item's durability.
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    ItemStack stack = p.m_6844_(slot);
                    if (stack.m_41763_()) {
                        // At 120 out of 200 this sets 120 - 50 = 70. Math.max keeps a nearly whole
                        // item at 0 rather than below it.
                        stack.m_41721_(Math.max(0, stack.m_41773_() - (int) (stack.m_41776_() * 0.25f)));
                    }
                }
                if (sound) SkillManager.playCustomSound(p, "immersive_aircraft:repair", 1.0f, 1.0f);
            }
            case 1 -> { // Strength II.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 600, 1));
                if (sound) SkillManager.playCustomSound(p, "cataclysm:leviathan_roar", 1.0f, 1.0f);
            }
            case 2 -> { // Resistance II.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 1));
                if (sound) SkillManager.playCustomSound(p, "dungeonnowloading:fairkeeper_boros_armor_break", 1.0f, 1.0f);
            }
            case 3 -> { // Invisibility.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 600, 0));
                if (sound) SkillManager.playCustomSound(p, "minecraft:entity.illusioner.mirror_move", 1.0f, 1.2f);
            }
            case 4 -> { // Speed III and Jump Boost II.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 2));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 600, 1));
                if (sound) SkillManager.playCustomSound(p, "goety:wind_blast", 1.0f, 1.0f);
            }
            default -> { // Regeneration III.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 2));
                if (sound) SkillManager.playCustomSound(p, "goety:wight_teleport_scream", 1.0f, 1.0f);
            }
        }
    }

    /**
     * Loaded Dice: sometimes a harmful effect fails to land on the gambler.
     */
    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable event) {
        // Non-players and effects the passive treats as beneficial are left untouched.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getEffectInstance().m_19544_().m_19486_()) {
            return;
        }
        // 25% per application. DENY stops the effect from being applied at all.
        if (ClassPassives.has(player, LOADED_DICE) && player.m_217043_().m_188501_() < SHRUG_CHANCE) {
            event.setResult(Event.Result.DENY);
            SkillManager.playCustomSound(player, "minecraft:block.amethyst_block.chime", 1.0f, 1.4f);
        }
    }

    /**
     * Loaded Dice fortune: occasionally a beneficial effect's strength rolls up by one.
     */
    private static final class LoadedDice implements ClassPassive {
        @Override
        public void tick(FeatureContext ctx) {
            ServerPlayer p = ctx.player();
            // Checked once in 20 ticks, which is once a second at 20 tps.
            if (p.f_19797_ % 20 != 0) {
                return;
            }
            // 5% per check, so with an eligible effect this averages one raise every 20 seconds.
            if (p.m_9236_().f_46441_.m_188501_() < BAD_LUCK_CHANCE) {
                List<MobEffectInstance> effects = new ArrayList<>();
                for (MobEffectInstance instance : p.m_21220_()) {
                    if (instance.m_19544_().m_19486_()
                            && !NEVER_LOADED.contains(ForgeRegistries.MOB_EFFECTS.getKey(instance.m_19544_()))) {
                        effects.add(instance);
                    }
                }
                if (!effects.isEmpty()) {
                    MobEffectInstance inst = effects.get(p.m_9236_().f_46441_.m_188503_(effects.size()));
                    // An effect already at amplifier 4 is never raised further.
                    if (inst.m_19564_() < 4) {
                        // Duration and flags are copied, so only the amplifier changes.
                        p.m_7292_(new MobEffectInstance(inst.m_19544_(), inst.m_19557_(), inst.m_19564_() + 1,
                                inst.m_19571_(), inst.m_19572_(), inst.m_19575_()));
                    }
                }
            }
        }
    }
}
