/*
 * Immutable description of a class skill: display data, cooldown and stack counts, a passive flag,
 * and an NBT parameter tag.
 */
package com.wellevo.linggango.class_api;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A class's skill. */
public record SkillDefinition(
        Optional<ResourceLocation> id,
        Component name,
        Component description,
        ItemStack icon,
        int cooldown,
        int stacks,
        boolean passive,
        CompoundTag params) {

    /** A copy of the skill's parameters. */
    public CompoundTag params() {
        // Callers receive a copy, so editing the result leaves the stored tag unchanged.
        return params.m_6426_();
    }
}
