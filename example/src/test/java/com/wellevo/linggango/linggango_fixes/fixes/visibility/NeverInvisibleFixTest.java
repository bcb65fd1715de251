/*
 * Checks that a mob whose entity type carries the linggango_fixes:never_invisible tag refuses
 * MobEffects.f_19609_ and does not report m_20145_, while an untagged type accepts both. Two Wight
 * instances are built on throwaway entity types, so the tag is the only difference between them.
 */
package com.wellevo.linggango.linggango_fixes.fixes.visibility;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.Polarice3.Goety.common.entities.hostile.Wight;

import example.Host;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;

class NeverInvisibleFixTest {
    @Test
    void taggedTypesAreDeniedInvisibilityOthersGetIt() {
        ServerLevel level = Host.get().server().m_129783_();
        EntityType<Wight> tagged = new EntityType<>(new ResourceLocation("test", "watcher"), null);
        // The tag is put on the type before the mob is built from it.
        tagged.tags().add(TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("linggango_fixes", "never_invisible")));
        Wight watcher = new Wight(tagged, level);
        // The add must return false and leave no effect instance, so the effect is dropped at the
        // add step itself.
        assertFalse(watcher.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 200, 0)));
        assertNull(watcher.m_21124_(MobEffects.f_19609_));
        assertFalse(watcher.m_20145_());

        // The plain type shows the normal path: the add returns true and m_20145_ becomes true.
        Wight plain = new Wight(new EntityType<>(new ResourceLocation("test", "plain"), null), level);
        assertTrue(plain.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 200, 0)));
        assertTrue(plain.m_20145_());
    }
}
