/*
 * Adds to critical-hit damage when the player has one of three wing curios equipped.
 */
package com.wellevo.linggango.linggango_fixes.fixes;

import net.mcreator.armageddonmod.init.ArmageddonModModItems;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;

@Mod.EventBusSubscriber(modid = "linggango_fixes")
public class ArmageddonWingCrit {
    /**
     * Lowest priority means earlier handlers have already settled the result. A hit counts as a
     * crit if forced to ALLOW, or if it is a vanilla crit left at DEFAULT.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCrit(CriticalHitEvent event) {
        boolean crit = event.getResult() == Event.Result.ALLOW
                || (event.isVanillaCritical() && event.getResult() == Event.Result.DEFAULT);
        if (!crit) return;
        float bonus = bonus(event.getEntity());
        if (bonus > 0f) event.setDamageModifier(event.getDamageModifier() + bonus);
    }

    /**
     * Checked from highest to lowest, so only the best wing counts: with chaos and vex worn, 0.35
     * is added, turning 1.5 into 1.85. With no curios inventory, the bonus is 0.
     */
    private static float bonus(Player player) {
        return CuriosApi.getCuriosInventory(player).map(curios -> {
            if (curios.isEquipped(ArmageddonModModItems.CHAOSS_WING.get())) return 0.35f;
            if (curios.isEquipped(ArmageddonModModItems.VEXS_WING.get())) return 0.25f;
            if (curios.isEquipped(ArmageddonModModItems.ALLAYS_WING.get())) return 0.18f;
            return 0f;
        }).orElse(0f);
    }
}
