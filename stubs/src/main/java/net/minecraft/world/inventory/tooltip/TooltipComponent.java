// Stand-in for Minecraft's TooltipComponent: data for a non-text tooltip row.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
