// Stand-in for Minecraft's AnvilScreen: only the members this project calls.
package net.minecraft.client.gui.screens.inventory;

public class AnvilScreen {
}
