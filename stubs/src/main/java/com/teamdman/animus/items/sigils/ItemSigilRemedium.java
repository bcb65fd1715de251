// Stand-in for the Animus mod's ItemSigilRemedium: the remedium sigil, its active flag and binding.
package com.teamdman.animus.items.sigils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import wayoftime.bloodmagic.core.data.Binding;

public class ItemSigilRemedium extends Item {
    private static final Map<UUID, ?> activeSigils = new HashMap<>();

    public static boolean isActive(ItemStack stack) { return stack.m_41783_() != null && stack.m_41783_().m_128471_("Active"); }

    public Binding getBinding(ItemStack stack) { return null; }
}
