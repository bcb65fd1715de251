/*
 * Tests three handlers of the meat shredder mixin on a bare object built by Mixins.create: the
 * use-tick head check, a damage multiplier and a per-target check flag. Handlers.call invokes each
 * handler by name, with the arguments the injected method would receive.
 */
package com.wellevo.linggango.linggango_tweaks.mixin.cataclysm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import example.Handlers;
import example.Host;
import example.Mixins;
import net.minecraft.world.item.ItemStack;

class MeatShredderTickTweakTest {
    private final Object shredder = Mixins.create(MeatShredderTickTweak.class, Object.class);

    private boolean tickRuns(int count) {
        CallbackInfo ci = new CallbackInfo("onUseTick", true);
        Handlers.call(shredder.getClass(), shredder, "linggango$everyFifthTick", null, Host.get().player(), ItemStack.f_41583_, count, ci);
        // A cancelled callback means the tick is skipped. Counts 100 and 95 run while 99 and 96 do
        // not, which fits running only on multiples of five.
        return !ci.isCancelled();
    }

    @Test
    void onlyEveryFifthUseTickRunsWithFiveTimesTheDamageAndEachTargetCheckedAfresh() {
        assertTrue(tickRuns(100));
        assertFalse(tickRuns(99));
        assertFalse(tickRuns(96));
        assertTrue(tickRuns(95));
        // 2.0 becomes 10.0, five times the damage, matching one tick in five running.
        assertEquals(10.0F, Handlers.call(shredder.getClass(), shredder, "linggango$sameDamagePerSecond", 2.0F));
        assertEquals(false, Handlers.call(shredder.getClass(), shredder, "linggango$checkEachTarget", true));
    }
}
