// Stand-in for Minecraft's Overlay: a full-screen layer such as the resource reload.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
