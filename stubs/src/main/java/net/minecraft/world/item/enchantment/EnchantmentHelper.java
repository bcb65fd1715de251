// Stand-in for Minecraft's EnchantmentHelper: entities here wear nothing, so no enchantment has a level.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.LivingEntity;

public class EnchantmentHelper {
    /** getEnchantmentLevel */
    public static int m_44836_(Enchantment enchantment, LivingEntity entity) { return 0; }
}
