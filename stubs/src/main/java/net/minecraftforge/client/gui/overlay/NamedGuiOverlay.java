// Stand-in for Forge's NamedGuiOverlay: one HUD layer.
package net.minecraftforge.client.gui.overlay;

public record NamedGuiOverlay(VanillaGuiOverlay id) {
}
