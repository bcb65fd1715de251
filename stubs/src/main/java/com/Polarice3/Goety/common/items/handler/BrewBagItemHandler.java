// Stand-in for the Goety mod's BrewBagItemHandler: the slots of a bag item, kept on the stack.
package com.Polarice3.Goety.common.items.handler;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

public class BrewBagItemHandler extends ItemStackHandler {
    private static final Map<ItemStack, BrewBagItemHandler> HANDLERS = new WeakHashMap<>();

    public BrewBagItemHandler(int size) { super(size); }

    public static BrewBagItemHandler get(ItemStack stack) { return HANDLERS.computeIfAbsent(stack, s -> new BrewBagItemHandler(10)); }
}
