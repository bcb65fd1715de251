package com.wellevo.linggango.class_api;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A passive of a class, either a benefit or a drawback. */
public record PassiveDefinition(
        Optional<ResourceLocation> id,
        Component name,
        Component description,
        ItemStack icon,
        boolean drawback,
        CompoundTag params) {

    /** A copy of the passive's parameters. */
    public CompoundTag params() {
        // Each call gives a new copy, so edits to the result leave this passive's parameters
        // unchanged.
        return params.m_6426_();
    }
}
