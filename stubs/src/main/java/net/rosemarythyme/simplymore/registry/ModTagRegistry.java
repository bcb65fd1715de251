// Stand-in for the Simply More mod's ModTagRegistry: the item tags it names.
package net.rosemarythyme.simplymore.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class ModTagRegistry {
    public static final TagKey<Item> ALL = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("simplymore", "all"));
}
