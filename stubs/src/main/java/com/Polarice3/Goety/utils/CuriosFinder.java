// Stand-in for the Goety mod's CuriosFinder: finds the brew bag a player carries.
package com.Polarice3.Goety.utils;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CuriosFinder {
    public static ItemStack findBrewBag(Player player) { return ItemStack.f_41583_; }
}
