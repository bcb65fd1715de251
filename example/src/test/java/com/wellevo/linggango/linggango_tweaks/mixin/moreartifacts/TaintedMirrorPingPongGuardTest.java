/*
 * Tests a static guard around reflected hits. markReflect wraps the hurt call that sends damage
 * back, and noNestedReflect is the head check on the hurt-event handler. While a reflected hurt is
 * in progress, a nested hurt event is cancelled so it cannot reflect again. The guard reopens when
 * the wrapped call returns or throws. Both handlers are static, so null is passed as the instance.
 */
package com.wellevo.linggango.linggango_tweaks.mixin.moreartifacts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import example.Handlers;
import example.Host;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

class TaintedMirrorPingPongGuardTest {
    private static final Class<?> GUARD = TaintedMirrorPingPongGuard.class;

    /** The handler's head check for a hurt event: true when the handler may run. */
    private static boolean handles(LivingHurtEvent event) {
        CallbackInfo ci = new CallbackInfo("onLivingHurt", true);
        Handlers.call(GUARD, null, "linggango$noNestedReflect", event, ci);
        return !ci.isCancelled();
    }

    @Test
    void aReflectedHitDoesNotReflectAgainAndTheGuardReopensAfterwards() {
        ServerPlayer attacker = Host.get().player();
        DamageSource source = new DamageSource("thorns", attacker, attacker);
        List<Boolean> nested = new ArrayList<>();
        // The hurt operation runs the head check from inside the wrapped call and records its
        // answer, so the list captures what the handler sees mid-reflect.
        Operation<Boolean> hurt = args -> nested.add(handles(new LivingHurtEvent(attacker, source, 2f)));
        assertEquals(true, Handlers.call(GUARD, null, "linggango$markReflect", attacker, source, 2f, hurt));
        // Inside the reflected hurt the handler was blocked; once markReflect returns, the same
        // event is handled again.
        assertEquals(List.of(false), nested);
        assertEquals(true, handles(new LivingHurtEvent(attacker, source, 2f)));

        // A hurt that throws must still reset the guard; otherwise every later hit would stay
        // blocked from reflecting.
        Operation<Boolean> failing = args -> { throw new IllegalStateException("hurt failed"); };
        assertThrows(IllegalStateException.class, () -> Handlers.call(GUARD, null, "linggango$markReflect", attacker, source, 2f, failing));
        assertEquals(true, handles(new LivingHurtEvent(attacker, source, 2f)));
    }
}
