/*
 * Strips leftover copper drone modifiers from a player's armor and speed attributes each time a
 * player logs in on the server side. The login listener is added only when Summonity is loaded. It
 * ignores client-side levels and calls purge once for each attribute, passing the modifier name
 * that belongs to it. purge matches by exact name and removes every match, so duplicates left over
 * from earlier sessions are all cleared.
 */
package com.wellevo.linggango.linggango_fixes.fixes.summonity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;

/**
 * Removes leftover Summonity copper drone armor and speed modifiers from a player's attributes
 * when the player logs in on the server.
 */
public final class SummonityDroneModifierFix {

    /**
     * Each modifier's name is compared with equals, so any change in case or spacing here means
     * the modifiers are no longer found.
     */
    private static final String ARMOR_MODIFIER_NAME = "Copper drone armor";
    private static final String SPEED_MODIFIER_NAME = "Copper drone speed";

    private SummonityDroneModifierFix() {
    }

    public static void register(IEventBus eventBus) {
        if (!ModList.get().isLoaded("summonity")) {
            return;
        }
        eventBus.addListener(SummonityDroneModifierFix::onPlayerLoggedIn);
    }

    private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) {
            return;
        }
        purge(player, Attributes.f_22284_, ARMOR_MODIFIER_NAME);
        purge(player, Attributes.f_22279_, SPEED_MODIFIER_NAME);
    }

    private static void purge(Player player, Attribute attribute, String name) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        // The list stays null until something matches, so the common case returns without
        // allocating. Matches are gathered first and removed in a second loop, so the collection
        // being walked is not changed during the walk.
        List<AttributeModifier> stale = null;
        for (AttributeModifier modifier : instance.m_22122_()) {
            if (name.equals(modifier.m_22214_())) {
                if (stale == null) {
                    stale = new ArrayList<>(2);
                }
                stale.add(modifier);
            }
        }
        if (stale == null) {
            return;
        }
        for (AttributeModifier modifier : stale) {
            instance.m_22120_(modifier.m_22209_());
        }
    }
}
