// Stand-in for Minecraft's ShaderInstance: a loaded shader program.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
