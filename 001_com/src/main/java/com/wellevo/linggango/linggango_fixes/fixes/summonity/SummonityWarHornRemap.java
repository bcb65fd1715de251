/*
 * Redirects saved references to the missing summonity:war_horn item onto summonity:war_whistle
 * when Forge reports missing registry mappings, so existing stacks load as whistles. The handler
 * is added only when Summonity is loaded.
 */
package com.wellevo.linggango.linggango_fixes.fixes.summonity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

public final class SummonityWarHornRemap {

    private static final ResourceLocation WAR_WHISTLE = new ResourceLocation("summonity", "war_whistle");

    private SummonityWarHornRemap() {
    }

    public static void register(IEventBus eventBus) {
        if (!ModList.get().isLoaded("summonity")) {
            return;
        }
        eventBus.addListener(SummonityWarHornRemap::onMissingMappings);
    }

    private static void onMissingMappings(MissingMappingsEvent event) {
        Item whistle = ForgeRegistries.ITEMS.getValue(WAR_WHISTLE);
        // If the whistle is not registered, nothing is remapped and the missing war_horn entries
        // get Forge's default handling.
        if (whistle == null) {
            return;
        }
        for (MissingMappingsEvent.Mapping<Item> mapping : event.getMappings(Registries.f_256913_, "summonity")) {
            if (mapping.getKey().m_135815_().equals("war_horn")) {
                mapping.remap(whistle);
            }
        }
    }
}
