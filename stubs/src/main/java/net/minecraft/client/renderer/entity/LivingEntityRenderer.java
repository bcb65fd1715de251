// Stand-in for Minecraft's LivingEntityRenderer (a mixin target only).
package net.minecraft.client.renderer.entity;

public abstract class LivingEntityRenderer {
}
