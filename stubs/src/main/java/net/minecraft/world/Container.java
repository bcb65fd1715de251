// Stand-in for Minecraft's Container: numbered item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    /** getContainerSize, by its SRG name. */
    default int m_6643_() { return getContainerSize(); }

    /** getItem, by its SRG name. */
    default ItemStack m_8020_(int slot) { return getItem(slot); }
}
