package com.wellevo.lightercitadel.client;

import com.github.alexthe666.citadel.item.ItemWithHoverAnimation;

import it.unimi.dsi.fastutil.objects.ObjectIterator;
import it.unimi.dsi.fastutil.objects.Reference2FloatMap;
import it.unimi.dsi.fastutil.objects.Reference2FloatOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Client item-hover animation progress, keyed by {@code ItemStack} identity.
 *
 * <p>{@code CURRENT} holds each tracked stack's progress for this tick and {@code PREVIOUS} the
 * progress of the tick before, so {@link #progress} can interpolate with the partial tick.
 */
public final class HoverAnimationState {

    private static final Reference2FloatOpenHashMap<ItemStack> PREVIOUS = newMap();
    private static final Reference2FloatOpenHashMap<ItemStack> CURRENT = newMap();
    private static final float DEFAULT_MAX_TIME = 5.0F;

    private HoverAnimationState() {
    }

    private static Reference2FloatOpenHashMap<ItemStack> newMap() {
        Reference2FloatOpenHashMap<ItemStack> map = new Reference2FloatOpenHashMap<>(8);
        // Untracked stacks read as 0. tick then starts a newly hovered stack from 0, and progress
        // reports 0 for them.
        map.defaultReturnValue(0);
        return map;
    }

    /**
     * advances the hovered stack by one tick (up to its max hover time) and winds every other
     * tracked stack back by one tick, dropping stacks that have reached zero.
     */
    public static void tick(@Nullable ItemStack hovered) {
        // Nothing is tracked and nothing is hovered. Only PREVIOUS can still hold last tick's
        // values, and clearing it makes progress read 0 for stacks that just dropped out.
        if (CURRENT.isEmpty() && hovered == null) {
            if (!PREVIOUS.isEmpty()) {
                PREVIOUS.clear();
            }
            return;
        }

        // PREVIOUS must be filled before CURRENT changes, so that it holds the values from before
        // this tick.
        PREVIOUS.clear(); // reuse the existing map rather than allocating a new one
        PREVIOUS.putAll(CURRENT);

        if (hovered != null) { // may or may not be tracked yet
            float prev = CURRENT.getFloat(hovered);
            float maxTime = maxHoverTime(hovered);
            // Growth stops at the max. With the default of 5, a hovered stack goes 1, 2, 3, 4, 5
            // and then stays at 5.
            if (prev < maxTime) {
                CURRENT.put(hovered, prev + 1.0F);
            }
        }

        if (!CURRENT.isEmpty()) {
            ObjectIterator<Reference2FloatMap.Entry<ItemStack>> it = CURRENT.reference2FloatEntrySet().fastIterator();
            while (it.hasNext()) {
                Reference2FloatMap.Entry<ItemStack> entry = it.next();
                if (entry.getKey() == hovered) continue; // the hovered stack is not wound back
                float progress = entry.getFloatValue();
                // A stack is removed one tick after it reaches zero. For example, an unhovered
                // stack at 2 goes to 1, then 0, then is removed.
                if (progress == 0.0F) {
                    it.remove();
                } else {
                    entry.setValue(progress - 1.0F);
                }
            }
        }
    }

    /** interpolated hover progress as a fraction of the stack's max hover time; 0 for untracked stacks */
    public static float progress(ItemStack stack) {
        float prev = PREVIOUS.getFloat(stack);
        float current = CURRENT.getFloat(stack);
        // Worked example: prev 2, current 3 and a factor of 0.5 give 2.5. With a max of 5,
        // progress returns 0.5.
        float lerped = prev + (current - prev) * Minecraft.m_91087_().m_91296_();
        return lerped / maxHoverTime(stack);
    }

    /** the item's own max hover time if it is an {@link ItemWithHoverAnimation}, else the default */
    private static float maxHoverTime(ItemStack stack) {
        return stack.m_41720_() instanceof ItemWithHoverAnimation hoverOver ? hoverOver.getMaxHoverOverTime(stack) : DEFAULT_MAX_TIME;
    }

    public static float currentOf(ItemStack stack) {
        return CURRENT.getFloat(stack);
    }

    public static float previousOf(ItemStack stack) {
        return PREVIOUS.getFloat(stack);
    }

    public static int size() {
        return CURRENT.size();
    }

    public static void clearAll() {
        PREVIOUS.clear();
        CURRENT.clear();
    }
}
