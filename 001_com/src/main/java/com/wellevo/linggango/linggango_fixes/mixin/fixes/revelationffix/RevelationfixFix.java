/*
 * Replaces, through Mixin, the whole body of m_7677_ in a third-party enchantment class, which the
 * annotation marks as possibly absent at load time. On its first run the method scans every
 * registered entity type and caches the matching ones in a static set. Later runs only test the
 * target's type against that set.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.revelationffix;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;

/**
 * Overwrites the Reality Piercer enchantment's post-attack hook so that it
 * no longer acts on its target, including Immortal bosses.
 */
@Pseudo
@Mixin(targets = "com.mega.revelationfix.common.enchantment.RealityPiercerEnchantment", remap = false)
public abstract class RevelationfixFix extends Enchantment {

    // Cache for Immortal entity types, filled once at runtime
    @Unique
    private static final Set<EntityType<?>> linggango_fixes$immortalTypes = new HashSet<>();

    /**
     * Guards the registry scan so it runs once; the set is not refilled afterwards.
     */
    @Unique
    private static boolean linggango_fixes$checkedImmortal = false;

    /**
     * Enchantment's constructor takes these three arguments, so the abstract subclass must declare
     * one that passes them through.
     */
    protected RevelationfixFix(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        super(rarity, category, slots);
    }

    @Overwrite
    public void m_7677_(LivingEntity attacker, Entity target, int level) {
        // A null target returns before the cache is built.
        if (target == null) return;

        // Check if this is an Immortal boss by entity type ID
        if (!linggango_fixes$checkedImmortal) {
            for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
                ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
                // A type matches on the exact id eeeabsmobs:immortal or when the text from
                // m_135815_() contains immortal; types with no key are skipped.
                if (id != null && (id.toString().equals("eeeabsmobs:immortal") || id.m_135815_().contains("immortal"))) {
                    linggango_fixes$immortalTypes.add(type);
                }
            }
            linggango_fixes$checkedImmortal = true;
        }

        boolean isImmortal = linggango_fixes$immortalTypes.contains(target.m_6095_());

        if (isImmortal && target instanceof LivingEntity entity) {

        }
    }
}
