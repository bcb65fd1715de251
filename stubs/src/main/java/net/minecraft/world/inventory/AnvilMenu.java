// Stand-in for Minecraft's AnvilMenu: only the members this project calls.
package net.minecraft.world.inventory;

public class AnvilMenu {
}
