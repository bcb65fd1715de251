// Stand-in for Better Combat's WeaponAttributesHelper: writes per-stack weapon attributes into the stack's NBT.
package net.bettercombat.api;

import com.google.gson.Gson;

import net.minecraft.world.item.ItemStack;

public class WeaponAttributesHelper {
    public static void writeToNBT(ItemStack stack, AttributesContainer container) {
        stack.m_41784_().m_128359_("weapon_attributes", new Gson().toJson(container));
    }
}
