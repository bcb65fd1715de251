// Stand-in for Minecraft's ItemTransforms: a model's display transform per display context.
package net.minecraft.client.renderer.block.model;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Vector3f;

public class ItemTransforms {
    private final Map<ItemDisplayContext, ItemTransform> transforms = new EnumMap<>(ItemDisplayContext.class);

    public ItemTransforms(Map<ItemDisplayContext, ItemTransform> transforms) { this.transforms.putAll(transforms); }

    /** getTransform: the identity transform where none is given. */
    public ItemTransform m_269404_(ItemDisplayContext context) {
        return transforms.getOrDefault(context, new ItemTransform(new Vector3f(1, 1, 1)));
    }
}
