package com.wellevo.linggango.class_api;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** An attribute modifier entry of a class. */
public record AttributeEntry(Attribute attribute, double amount, AttributeModifier.Operation operation) {}
