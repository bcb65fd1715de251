/*
 * Handles attacks by a FakePlayer on a living entity whose type id is species:quake. It builds a
 * damage source attributed to that fake player, calls m_21153_ with 0, then m_6667_ with the
 * source, and cancels the attack event.
 */
package com.wellevo.linggango.linggango_fixes.fixes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jspecify.annotations.NonNull;

@Mod.EventBusSubscriber(modid = "linggango_fixes", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class FakePlayerKillFix {

    /**
     * Compared against the target type's registry key; any other entity type leaves the event
     * untouched.
     */
    private static final ResourceLocation QUAKE = new ResourceLocation("species", "quake");

    @SubscribeEvent
    public static void onFakePlayerAttack(@NonNull final AttackEntityEvent event) {
        if (!(event.getEntity() instanceof FakePlayer fake)) return;
        if (!(event.getTarget() instanceof LivingEntity target)) return;
        if (!QUAKE.equals(BuiltInRegistries.f_256780_.m_7981_(target.m_6095_()))) return;
        final DamageSource source = target.m_269291_().m_269075_(fake);
        target.m_21153_(0);
        target.m_6667_(source);
        // Cancelling stops Forge's normal attack processing from also running for this hit.
        event.setCanceled(true);
    }
}
