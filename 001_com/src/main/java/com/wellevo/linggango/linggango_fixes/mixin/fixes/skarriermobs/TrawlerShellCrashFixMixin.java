/*
 * Cancellation happens before any check, so the original procedure body never runs, even on the
 * early returns. Coating state lives in each armor stack's own tag and is read and written there
 * directly. Each call therefore wears every coated piece separately, and the next call sees the
 * updated values.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.skarriermobs;

import net.mcreator.skarriermobs.init.SkarrierMobsModMobEffects;
import net.mcreator.skarriermobs.procedures.TrawlerShellArmorEffectProcedure;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces {@link TrawlerShellArmorEffectProcedure#execute} entirely. Server-side, for every armor piece with
 * a Trawler Shell coating, it grants armor crumbling immunity, wears the coating down by one when the entity
 * is not in its hurt cooldown, and once the coating reaches zero clears it, tells a player and shows particles.
 */
@Mixin(value = TrawlerShellArmorEffectProcedure.class, remap = false)
public abstract class TrawlerShellCrashFixMixin {
    /**
     * Every equipped armor slot is visited, feet to head. Each coated piece is handled on its own.
     */
    @Unique
    private static final EquipmentSlot[] linggango_fixes$ARMOR_SLOTS = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD
    };

    @Inject(
            method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private static void linggango_fixes$safeTrawlerShellWear(Event event, LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo callbackInfo) {
        callbackInfo.cancel();
        // Client-side worlds, a null world and entities without armor slots return here with the
        // original already cancelled.
        if (world == null || world.m_5776_() || !(entity instanceof LivingEntity living)) {
            return;
        }
        for (EquipmentSlot slot : linggango_fixes$ARMOR_SLOTS) {
            ItemStack armor = living.m_6844_(slot);
            if (armor == null || armor.m_41619_()) {
                continue;
            }
            CompoundTag tag = armor.m_41783_();
            // The marker must be exactly "TrawlerShell". Once it is set to "Nothing" below, the
            // piece is skipped on later calls.
            if (tag == null || !"TrawlerShell".equals(tag.m_128461_("CoatingApplied"))) {
                continue;
            }
            // Grants 40 ticks at level 0 with ambient and visible both off. The effect is
            // reapplied on every call while any piece is coated.
            living.m_7292_(new MobEffectInstance(SkarrierMobsModMobEffects.ARMOR_CRUMBLING_IMMUNITY.get(), 40, 0, false, false));
            // A missing coating key reads as 0.0. That piece is then cleared on this call.
            double coating = tag.m_128459_("TrawlerShellCoating");
            // While the hurt timer is nonzero, the value is neither lowered nor written back. For
            // example, 3 becomes 2 only when the timer is 0.
            if (living.f_20916_ == 0) {
                coating--;
                tag.m_128347_("TrawlerShellCoating", coating);
            }
            // A coating of 1 with the timer at 0 drops to 0 and is cleared at once.
            if (coating <= 0.0D) {
                tag.m_128359_("CoatingApplied", "Nothing");
                if (living instanceof Player player) {
                    // Passing true shows the text in the action bar rather than in chat.
                    player.m_5661_(Component.m_237113_("The Trawler Shell coating has worn off"), true);
                }
                if (world instanceof ServerLevel server) {
                    // Sends 7 particles 1.6 above the given y, spread 0.15 on each axis at speed
                    // 0.02. This only happens on a ServerLevel.
                    server.m_8767_(ParticleTypes.f_123797_, x, y + 1.6D, z, 7, 0.15D, 0.15D, 0.15D, 0.02D);
                }
            }
        }
    }
}
