// Stand-in for Forge's ForgeGui, the HUD Forge draws with.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
}
