// Stand-in for Better Combat's WeaponRegistry: each item's weapon attributes, overridden by those in the stack's NBT.
package net.bettercombat.logic;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

import net.bettercombat.api.AttributesContainer;
import net.bettercombat.api.WeaponAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class WeaponRegistry {
    private static final Map<ResourceLocation, WeaponAttributes> REGISTRY = new HashMap<>();

    /** Stand-in control: the attributes a data pack gives an item. */
    public static void register(ResourceLocation itemId, WeaponAttributes attributes) { REGISTRY.put(itemId, attributes); }

    public static WeaponAttributes getAttributes(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("weapon_attributes")) {
            return new Gson().fromJson(tag.m_128461_("weapon_attributes"), AttributesContainer.class).attributes();
        }
        return REGISTRY.get(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }
}
