/*
 * Exposes the private players map of SimpleCriterionTrigger with wildcard types, so callers must
 * cast it to the listener map they expect.
 */
package com.wellevo.linggango.fastvancements.mixin;

import java.util.Map;

import net.minecraft.advancements.critereon.SimpleCriterionTrigger;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SimpleCriterionTrigger.class)
public interface SimpleCriterionTriggerAccessor {

    @Accessor("players")
    Map<?, ?> fastvancements$getPlayers();
}
