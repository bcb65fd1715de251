package com.wellevo.linggango.linggango_tweaks.inventory;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;

/**
 * Client side of the paged inventory: where its scroll tab sits on a screen. The paged inventory
 * itself (the enlarged inventory and the menus' scroll window) is not in this build, so no screen
 * carries a tab and the walkthrough passes over its step.
 */
public final class InventoryScroll {
    private InventoryScroll() {
    }

    /** The areas of the scroll tab on {@code screen}; empty when the screen has none. */
    public static List<Rect2i> tabArea(Screen screen) {
        return List.of();
    }
}
