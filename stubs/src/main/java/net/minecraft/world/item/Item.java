// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;

public class Item {
    /** Stand-in control: the item tags the loaded data packs put this item in. */
    public final Set<TagKey<Item>> tags = new HashSet<>();
}
