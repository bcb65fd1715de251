// Stand-in for Minecraft's InventoryScreen: the player's survival inventory.
package net.minecraft.client.gui.screens.inventory;

import org.joml.Quaternionf;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * A plain Screen here, without the player's inventory menu that Minecraft's holds.
 */
public class InventoryScreen extends Screen {
    public InventoryScreen(Player player) { super(Component.m_237115_("container.crafting")); }

    /** renderEntityInInventory: nothing is drawn. */
    public static void m_280432_(GuiGraphics graphics, int x, int y, int scale, Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {
    }
}
