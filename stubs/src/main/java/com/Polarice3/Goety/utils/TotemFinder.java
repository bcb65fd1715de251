// Stand-in for the Goety mod's TotemFinder: finds the focus bag a player carries.
package com.Polarice3.Goety.utils;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TotemFinder {
    public static ItemStack findBag(Player player) { return ItemStack.f_41583_; }
}
