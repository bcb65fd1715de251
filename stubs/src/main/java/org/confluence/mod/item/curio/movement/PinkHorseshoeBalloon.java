// Stand-in for the Confluence mod's PinkHorseshoeBalloon: a horseshoe curio and the modifiers it gives.
package org.confluence.mod.item.curio.movement;

import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public class PinkHorseshoeBalloon extends Item {
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) { return ImmutableMultimap.of(); }
}
