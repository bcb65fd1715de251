// Stand-in for Minecraft's CreativeModeInventoryScreen and its item picker menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Scrolling the picker only stores the offset; Minecraft's also refills the visible slots.
 */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    public CreativeModeInventoryScreen(Player player) {
        super(new ItemPickerMenu(player), null, Component.m_237119_());
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        public final NonNullList<ItemStack> f_98639_ = NonNullList.m_122779_();
        private float scroll;

        public ItemPickerMenu(Player player) {
        }

        public void m_98642_(float scrollOffset) { scroll = scrollOffset; }
    }
}
