package com.wellevo.linggango.linggango_fixes.mixin.fixes.revelationffix;

import org.junit.jupiter.api.Test;

import example.Host;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.registries.ForgeRegistries;
import org.confluence.mod.entity.StepStoolEntity;

class RevelationfixFixTest {
    @Test
    void hittingANonLivingImmortalTypeDoesNotCrash() {
        Host host = Host.get();
        EntityType<StepStoolEntity> totem = new EntityType<>(new ResourceLocation("test", "immortal_totem"), null);
        ForgeRegistries.ENTITY_TYPES.register(totem.id(), totem);
        RevelationfixFix piercer = new RevelationfixFix(null, EnchantmentCategory.WEAPON, new EquipmentSlot[0]) { };
        piercer.m_7677_(host.player(), new StepStoolEntity(totem, host.server().m_129783_()), 1);
    }
}
