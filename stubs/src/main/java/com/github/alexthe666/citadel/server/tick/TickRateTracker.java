// Stand-in for Citadel's TickRateTracker: its tick-rate modifiers and the entities whose ticking it holds back.
package com.github.alexthe666.citadel.server.tick;

import java.util.ArrayList;
import java.util.List;

import com.github.alexthe666.citadel.server.tick.modifier.TickRateModifier;

import net.minecraft.world.entity.Entity;

public class TickRateTracker {
    public List<TickRateModifier> tickRateModifierList = new ArrayList<>();
    public List<Entity> specialTickRateEntities = new ArrayList<>();
}
