// Stand-in for Minecraft's InventoryMenu: nothing is synced to a client here.
package net.minecraft.world.inventory;

public class InventoryMenu {
    /** broadcastChanges. */
    public void m_38946_() {
    }
}
