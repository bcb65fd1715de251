// Stand-in for Minecraft's Slot: index, position and the stack it holds, kept in its container's
// slot when it has a container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final Container container;
    private final int slot;
    public final int f_40219_;
    public final int f_40220_;
    public final int f_40221_;
    private ItemStack item = ItemStack.f_41583_;

    /**
     * Unlike Minecraft's Slot, it may lack a container and then keeps its own stack.
     */
    public Slot(int index, int x, int y) { this(null, index, x, y); }

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.f_40219_ = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public ItemStack m_7993_() { return container == null ? item : container.getItem(slot); }

    public ItemStack getItem() { return m_7993_(); }

    /**
     * Calls no setChanged, unlike Minecraft's.
     */
    public void m_5852_(ItemStack stack) {
        if (container == null) item = stack;
        else container.setItem(slot, stack);
    }

    public void set(ItemStack stack) { m_5852_(stack); }

    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    public boolean m_6659_() { return true; }

    public boolean m_5857_(ItemStack stack) { return true; }
}
