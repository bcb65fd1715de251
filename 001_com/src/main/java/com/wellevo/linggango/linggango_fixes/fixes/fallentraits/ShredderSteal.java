/*
 * Moves armor from a hit player to the attacking mob for the Shredder trait. Each mob–player pair
 * gets two derived UUIDs: one for a negative ADDITION modifier on the player's armor, and one for
 * the matching positive modifier on the mob. The amount taken is stored in the trait's data, keyed
 * by player, and giveBack uses it to remove the player-side modifiers. The total taken from one
 * player by all shredder modifiers is capped at half of the armor they would have without them.
 */
package com.wellevo.linggango.linggango_fixes.fixes.fallentraits;

import dev.xkmc.l2damagetracker.contents.attack.AttackCache;
import dev.xkmc.l2hostility.content.capability.mob.MobTraitCap;
import dev.xkmc.l2hostility.content.logic.TraitEffectCache;
import dev.xkmc.l2library.util.math.MathHelper;

import java.util.UUID;

import net.kayn.fallen_traits.content.traits.basic.ShredderTrait;
import net.kayn.fallen_traits.init.FTConfig;
import net.kayn.fallen_traits.init.FTTraits;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class ShredderSteal {

    private static final String NAME = "fallen_traits_shredder";

    /**
     * Share of a player's armor, counted before any theft, that all shredder modifiers together
     * may take.
     */
    private static final double MAX_SHARE_OF_ARMOR = 0.5;

    private ShredderSteal() {}


    public static void onHit(ShredderTrait trait, int level, LivingEntity mob, AttackCache cache, TraitEffectCache ctx) {
        LivingHurtEvent event = cache.getLivingHurtEvent();
        if (event == null || event.getAmount() <= 0) return;
        if (!(ctx.target instanceof Player player)) return;

        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        if (armor == null) return;

        UUID targetUuid = targetId(mob.m_20148_(), player.m_20148_());
        double stolen = 0.0;
        double mineNow = 0.0;
        // Modifiers are matched by name, so stolen sums the amounts taken by every shredding mob.
        // mineNow is this mob's current share.
        for (AttributeModifier modifier : armor.m_22122_()) {
            if (NAME.equals(modifier.m_22214_())) {
                stolen -= modifier.m_22218_();
                if (modifier.m_22209_().equals(targetUuid)) mineNow = -modifier.m_22218_();
            }
        }

        // Example: armor at 14 with 6 stolen in total, 2 of it by this mob. Intact armor is 20,
        // and cap = 10 - 4 = 6. With level 1 and 0.1 per level, want is 1.4, so take = min(3.4, 6)
        // = 3.4.
        double intact = armor.m_22135_() + stolen;
        double cap = intact * MAX_SHARE_OF_ARMOR - (stolen - mineNow);
        double want = armor.m_22135_() * level * FTConfig.COMMON.shredderPercentPerLevel.get();
        double take = Math.min(mineNow + want, cap);
        // Returns unless the take grows, so a hit never shrinks an existing take. A cap at or
        // below the current take also stops here.
        if (take <= mineNow + 1.0E-4) return;

        MobTraitCap traits = MobTraitCap.HOLDER.get(mob);
        ShredderTrait.Data data = traits.getOrCreateData(trait.getRegistryName(), ShredderTrait.Data::new);
        // Stores the running total for this player, not the increase.
        data.stolen.put(player.m_20148_(), take);

        // The old modifier is removed first because the same id can't be added twice.
        replace(armor, targetUuid, -take);

        AttributeInstance own = mob.m_21051_(Attributes.f_22284_);
        if (own != null) replace(own, selfId(mob.m_20148_(), player.m_20148_()), take);
    }


    public static void giveBack(LivingEntity mob, MinecraftServer server) {
        if (!MobTraitCap.HOLDER.isProper(mob)) return;

        MobTraitCap traits = MobTraitCap.HOLDER.get(mob);
        ShredderTrait.Data data = traits.getData(FTTraits.SHREDDER.get().getRegistryName());
        if (data == null || data.stolen.isEmpty()) return;

        // Only players currently online are found, and only their modifier is removed.
        for (UUID player : data.stolen.keySet()) {
            Player live = server.m_6846_().m_11259_(player);
            AttributeInstance armor = live == null ? null : live.m_21051_(Attributes.f_22284_);
            if (armor == null) continue;
            armor.m_22120_(targetId(mob.m_20148_(), player));
        }
        // The record is emptied for every player, including those that were skipped.
        data.stolen.clear();
    }

    private static void replace(AttributeInstance attribute, UUID id, double amount) {
        if (attribute.m_22111_(id) != null) attribute.m_22120_(id);
        attribute.m_22118_(new AttributeModifier(
                id, NAME, amount, AttributeModifier.Operation.ADDITION));
    }


    /**
     * Deterministic UUIDs from the pair's ids, so every call maps the same mob and player to the
     * same modifier.
     */
    private static UUID targetId(UUID mob, UUID player) {
        return MathHelper.getUUIDFromString("shredder_target_" + mob + "_" + player);
    }


    private static UUID selfId(UUID mob, UUID player) {
        return MathHelper.getUUIDFromString("shredder_self_" + mob + "_" + player);
    }
}
