// Stand-in for Minecraft's Slot: index, position and the stack it holds.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
    public final int f_40219_;
    public final int f_40220_;
    public final int f_40221_;
    private ItemStack item = ItemStack.f_41583_;

    public Slot(int index, int x, int y) {
        this.f_40219_ = index;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public ItemStack m_7993_() { return item; }

    public void m_5852_(ItemStack stack) { item = stack; }

    public boolean m_6657_() { return !item.m_41619_(); }

    public boolean m_6659_() { return true; }

    public boolean m_5857_(ItemStack stack) { return true; }
}
