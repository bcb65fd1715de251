// Stand-in for the Goety mod's FocusBagItemHandler: the slots of a bag item, kept on the stack.
package com.Polarice3.Goety.common.items.handler;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

public class FocusBagItemHandler extends ItemStackHandler {
    private static final Map<ItemStack, FocusBagItemHandler> HANDLERS = new WeakHashMap<>();

    public FocusBagItemHandler(int size) { super(size); }

    public static FocusBagItemHandler get(ItemStack stack) { return HANDLERS.computeIfAbsent(stack, s -> new FocusBagItemHandler(10)); }
}
