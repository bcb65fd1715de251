// Stand-in for the Confluence mod's PaladinsShield: a curio that takes damage for teammates.
package org.confluence.mod.item.curio.combat;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public class PaladinsShield extends Item {
    public static float apply(LivingEntity living, DamageSource source, float amount) { return amount; }

    public void curioTick(SlotContext slotContext, ItemStack stack) {
    }
}
