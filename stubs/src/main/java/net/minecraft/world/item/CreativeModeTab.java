// Stand-in for Minecraft's CreativeModeTab: its name, type, scroll bar and background.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTab {
    public enum Type { CATEGORY, INVENTORY, HOTBAR, SEARCH }

    private final Component displayName;
    private final Type type;
    private final boolean canScroll;

    /**
     * Built directly, not through Minecraft's builder.
     */
    public CreativeModeTab(Component displayName, Type type, boolean canScroll) {
        this.displayName = displayName;
        this.type = type;
        this.canScroll = canScroll;
    }

    public Component m_40786_() { return displayName; }

    public Type m_257962_() { return type; }

    public boolean m_40791_() { return canScroll; }

    /**
     * Items texture even for SEARCH tabs, unlike Minecraft's.
     */
    public ResourceLocation getBackgroundLocation() { return new ResourceLocation("textures/gui/container/creative_inventory/tab_items.png"); }
}
