// Stand-in for Minecraft's ResourceProvider.
package net.minecraft.server.packs.resources;

public interface ResourceProvider {
}
