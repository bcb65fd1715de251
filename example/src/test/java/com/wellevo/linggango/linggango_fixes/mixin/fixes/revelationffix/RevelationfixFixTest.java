/*
 * Checks that RevelationfixFix's m_7677_ hook returns normally for a StepStoolEntity target of a
 * type it treats as immortal. It also checks that the static linggango_fixes$immortalTypes set
 * then holds that type but not a second registered type. An anonymous subclass gives a concrete
 * enchantment instance, and the private static set is read by reflection.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.revelationffix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Set;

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
    void hittingANonLivingImmortalTypeCompletesAndCachesOnlyTheImmortalType() throws ReflectiveOperationException {
        Host host = Host.get();
        // Both types are registered, but only an entity of the totem type is hit; the stool type
        // is the negative case for the cache check.
        EntityType<StepStoolEntity> totem = new EntityType<>(new ResourceLocation("test", "immortal_totem"), null);
        EntityType<StepStoolEntity> stool = new EntityType<>(new ResourceLocation("test", "step_stool"), null);
        ForgeRegistries.ENTITY_TYPES.register(totem.id(), totem);
        ForgeRegistries.ENTITY_TYPES.register(stool.id(), stool);
        RevelationfixFix piercer = new RevelationfixFix(null, EnchantmentCategory.WEAPON, new EquipmentSlot[0]) { };
        // Level 1, the host player as attacker and a totem-type target; the test fails if this
        // call throws.
        piercer.m_7677_(host.player(), new StepStoolEntity(totem, host.server().m_129783_()), 1);

        Field cache = RevelationfixFix.class.getDeclaredField("linggango_fixes$immortalTypes");
        cache.setAccessible(true);
        // Read with a null receiver because the field is static, so every instance of the
        // enchantment shares the one set.
        Set<?> immortal = (Set<?>) cache.get(null);
        assertTrue(immortal.contains(totem), "the immortal type is cached");
        assertFalse(immortal.contains(stool));
    }
}
