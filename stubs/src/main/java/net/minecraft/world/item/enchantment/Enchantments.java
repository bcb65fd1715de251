// Stand-in for Minecraft's Enchantments: the enchantments this project names.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Bare anonymous subclasses, registered nowhere, unlike the game's enchantments.
 */
public class Enchantments {
    public static final Enchantment f_44952_ = new Enchantment(Enchantment.Rarity.VERY_RARE, EnchantmentCategory.BOW, new EquipmentSlot[] { EquipmentSlot.MAINHAND }) { };
    public static final Enchantment f_44967_ = new Enchantment(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.ARMOR, new EquipmentSlot[] { EquipmentSlot.FEET }) { };
}
