// Stand-in for Minecraft's AbstractSelectionList.
package net.minecraft.client.gui.components;

public abstract class AbstractSelectionList<E> {
}
