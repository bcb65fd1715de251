package com.wellevo.linggango.linggango_fixes.fixes.summonity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Restores Summonity's configured default values, saved in the player's persistent data, onto the
 * player's attribute base values after respawn and login. A saved value is only applied while the
 * base value still equals the attribute's registered default.
 */
public final class SummonityDefaultsOnRespawnFix {

    /** Registry paths of the Summonity attributes; each index pairs with the NBT key in {@link #TAGS}. */
    private static final String[] IDS = {
            "minion_slots",
            "minion_range",
            "minion_damage",
            "minion_attack_speed",
    };

    /**
     * Must keep the same length and order as IDS, because restore reads both arrays with the same
     * index.
     */
    private static final String[] TAGS = {
            "SummonityConfiguredDefaultSlots",
            "SummonityConfiguredDefaultRange",
            "SummonityConfiguredDefaultDamage",
            "SummonityConfiguredDefaultAttackSpeed",
    };

    /**
     * Filled on the first restore and then reused. An entry stays null when the registry has no
     * such attribute, and that attribute is then skipped on every call.
     */
    private static Attribute[] attributes;

    private SummonityDefaultsOnRespawnFix() {
    }

    public static void register(IEventBus eventBus) {
        // Without summonity no listener is added, so the registry lookups in restore never run.
        if (!ModList.get().isLoaded("summonity")) {
            return;
        }
        eventBus.addListener(EventPriority.HIGH, false, PlayerEvent.PlayerRespawnEvent.class,
                event -> restore(event.getEntity()));
        eventBus.addListener(EventPriority.HIGH, false, PlayerEvent.PlayerLoggedInEvent.class,
                event -> restore(event.getEntity()));
    }

    private static void restore(Player player) {
        if (attributes == null) {
            Attribute[] resolved = new Attribute[IDS.length];
            for (int i = 0; i < IDS.length; i++) {
                resolved[i] = ForgeRegistries.ATTRIBUTES
                        .getValue(new ResourceLocation("summonity", IDS[i]));
            }
            attributes = resolved;
        }

        CompoundTag data = player.getPersistentData();
        for (int i = 0; i < IDS.length; i++) {
            var attribute = attributes[i];
            AttributeInstance instance = attribute == null ? null : player.m_21051_(attribute);
            // Players that lack the attribute or have no saved value under the paired key are left
            // unchanged.
            if (instance == null || !data.m_128441_(TAGS[i])) {
                continue;
            }
            double saved = data.m_128459_(TAGS[i]);
            // The write happens only while the base value still exactly equals the registered
            // default, so a base value changed elsewhere is never overwritten. It is also skipped
            // when the saved value is the default itself.
            if (instance.m_22115_() == attribute.m_22082_()
                    && saved != attribute.m_22082_()) {
                instance.m_22100_(saved);
            }
        }
    }
}
