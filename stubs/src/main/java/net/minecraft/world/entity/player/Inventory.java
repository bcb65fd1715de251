// Stand-in for Minecraft's player Inventory: the selected hotbar slot and the 36 main stacks, which
// are also its container slots (armour and offhand are kept beside them, not as container slots).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122779_();
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
        for (int i = 0; i < 36; i++) f_35974_.add(ItemStack.f_41583_);
    }

    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    /** add: puts the stack in the first empty slot; false when none is free. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int free = f_35974_.indexOf(ItemStack.f_41583_);
        if (free < 0) return false;
        f_35974_.set(free, stack);
        return true;
    }

    @Override
    public int getContainerSize() { return f_35974_.size(); }

    @Override
    public ItemStack getItem(int slot) { return f_35974_.get(slot); }

    @Override
    public void setItem(int slot, ItemStack stack) { f_35974_.set(slot, stack); }

    public int m_6643_() { return getContainerSize(); }

    public ItemStack m_8020_(int slot) { return getItem(slot); }
}
