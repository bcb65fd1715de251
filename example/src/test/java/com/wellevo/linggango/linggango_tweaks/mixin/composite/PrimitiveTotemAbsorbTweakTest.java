/*
 * Tests a wrapped duration read on the totem's effect handling. The handler receives the effect
 * and the original read operation, and reports a duration of 0 for infinite (-1) effects that are
 * ambient or hidden; every other duration passes through unchanged.
 */
package com.wellevo.linggango.linggango_tweaks.mixin.composite;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import example.Handlers;
import example.Mixins;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

class PrimitiveTotemAbsorbTweakTest {
    private final Object totem = Mixins.create(PrimitiveTotemAbsorbTweak.class, Object.class);

    private int duration(int duration, boolean ambient, boolean visible) {
        MobEffectInstance effect = new MobEffectInstance(new MobEffect(), duration, 0, ambient, visible, true);
        // Plays the wrapped original call by reading the duration from its first argument.
        Operation<Integer> read = args -> ((MobEffectInstance) args[0]).m_19557_();
        return (Integer) Handlers.call(totem.getClass(), totem, "linggango$skipGrantedEffects", effect, read);
    }

    @Test
    void infiniteAmbientOrHiddenEffectsReadAsZeroDuration() {
        // Traced cases: -1 ambient gives 0, -1 hidden gives 0, -1 plain visible stays -1, and a
        // finite 200 stays 200 even when ambient.
        assertEquals(0, duration(-1, true, true));
        assertEquals(0, duration(-1, false, false));
        assertEquals(-1, duration(-1, false, true));
        assertEquals(200, duration(200, true, false));
    }
}
