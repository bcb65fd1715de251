package com.wellevo.linggango.class_api.event;

import com.wellevo.linggango.class_api.ClassDefinition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/** Fired for a class kit; listeners may add extra items or cancel. */
@Cancelable
public final class ClassKitEvent extends PlayerEvent {

    private final ClassDefinition definition;
    /**
     * Filled only through addItem, so it holds only non-empty copies.
     */
    private final List<ItemStack> extra = new ArrayList<>();

    public ClassKitEvent(ServerPlayer player, ClassDefinition definition) {
        super(player);
        this.definition = definition;
    }

    public ServerPlayer player() {
        return (ServerPlayer) getEntity();
    }

    public ClassDefinition definition() {
        return definition;
    }

    /** Adds a copy of a non-empty stack to the extra items. */
    public void addItem(ItemStack stack) {
        // Empty stacks are dropped; the copy keeps later edits to the caller's stack out of the
        // kit.
        if (!stack.m_41619_()) {
            extra.add(stack.m_41777_());
        }
    }

    public List<ItemStack> extraItems() {
        // This is an unmodifiable snapshot, and adding to it throws, so use addItem instead.
        return List.copyOf(extra);
    }
}
