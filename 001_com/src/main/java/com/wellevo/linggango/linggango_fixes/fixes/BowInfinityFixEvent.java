/*
 * When a bow is nocked with no ammo but has a positive level of the enchantment at
 * Enchantments.f_44952_, calls m_6672_ with the event's hand and sets the event's action to a
 * holder wrapping the bow.
 */
package com.wellevo.linggango.linggango_fixes.fixes;

import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.entity.player.ArrowNockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jspecify.annotations.NonNull;

@Mod.EventBusSubscriber(modid = "linggango_fixes", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BowInfinityFixEvent {
    @SubscribeEvent
    public static void linggango$infinityFix(@NonNull final ArrowNockEvent event) {
        // Events with ammo are left to normal handling.
        if (event.hasAmmo()) return;
        if (event.getBow().getEnchantmentLevel(Enchantments.f_44952_) > 0) {
            event.getEntity().m_6672_(event.getHand());
            event.setAction(InteractionResultHolder.m_19096_(event.getBow()));
        }
    }
}
