// Stand-in for Forge's VanillaGuiOverlay: the vanilla HUD layers by name.
package net.minecraftforge.client.gui.overlay;

public enum VanillaGuiOverlay {
    VIGNETTE, FROSTBITE;

    private final NamedGuiOverlay type = new NamedGuiOverlay(this);

    public NamedGuiOverlay type() { return type; }

}
