// Stand-in for Minecraft's ItemTransform: a display transform's rotation, translation and scale.
package net.minecraft.client.renderer.block.model;

import org.joml.Vector3f;

public class ItemTransform {
    public final Vector3f f_111757_;

    public ItemTransform(Vector3f scale) { this.f_111757_ = scale; }
}
