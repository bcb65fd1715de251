// Stand-in for Minecraft's InventoryMenu: nothing is synced to a client here.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

public class InventoryMenu {
    /** broadcastChanges. */
    public void m_38946_() {
    }

    public static ResourceLocation f_39692_;
}
