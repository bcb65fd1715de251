/*
 * Checks that items tagged l2hostility:trait_item get a guide row inserted among the rows gathered
 * through RenderTooltipEvent.GatherComponents, placed before the mod name row when that mod is
 * loaded. It also checks that untagged items get nothing and that the registered client factory
 * builds a component for a GuideTooltip. Finally it checks that turning
 * DisplayClientConfig.TUTORIALS off removes the guide. The tooltip helper turns the mixed text and
 * component list into strings, so whole tooltips compare as lists.
 */
package com.wellevo.linggango.linggango_tweaks.client.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.mojang.datafixers.util.Either;
import com.wellevo.linggango.linggango_tweaks.config.DisplayClientConfig;

import example.Host;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

class GuideTooltipTest {
    private final Host host = Host.get();

    /**
     * TUTORIALS is shared config, so it is switched back on after every test, even when the test
     * that turned it off failed.
     */
    @AfterEach
    void restore() { DisplayClientConfig.TUTORIALS.set(true); }

    /**
     * The id string goes whole into ResourceLocation, so it carries its own namespace.
     */
    private static Item item(String id) {
        Item item = new Item();
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
        return item;
    }

    /** The tooltip rows after the guide gathered its own: text rows by their text, guide rows as their lines. */
    private static List<String> tooltip(Item item, String... rows) {
        List<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>();
        for (String row : rows) elements.add(Either.left(Component.m_237113_(row)));
        MinecraftForge.EVENT_BUS.post(new RenderTooltipEvent.GatherComponents(new ItemStack(item), elements));
        // Text rows become their string; any right-hand element is cast to GuideTooltip, so a
        // different component there would throw ClassCastException.
        return elements.stream().map(e -> e.left().map(FormattedText::getString)
                .orElseGet(() -> ((GuideTooltip) e.right().get()).lines().stream().map(Component::getString).toList().toString())).toList();
    }

    @Test
    void traitItemsGetTheSharedGuideRowsAboveTheirModsName() {
        // Without l2hostility loaded the guide row follows the only row; once the mod is loaded
        // and its name is the last row, the guide goes in just before that name.
        Item trait = item("l2hostility:regen_trait");
        trait.tags.add(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("l2hostility", "trait_item")));
        assertEquals(List.of("Regeneration", "[Used at the Nightmare Altar, Keep it in a chest until then]"), tooltip(trait, "Regeneration"));
        ModList.get().add(new ModContainer("l2hostility"));
        try {
            assertEquals(List.of("Regeneration", "[Used at the Nightmare Altar, Keep it in a chest until then]", "l2hostility"),
                    tooltip(trait, "Regeneration", "l2hostility"));
        } finally {
            ModList.get().remove("l2hostility");
        }
        // An item without the tag gets no guide row.
        assertEquals(List.of("Stick"), tooltip(item("minecraft:stick"), "Stick"));

        // Posting the factories event on the linggango_tweaks mod bus runs its registration; a
        // guide with two stacks and two lines then yields a component whose m_142103_ is 40.
        RegisterClientTooltipComponentFactoriesEvent factories = new RegisterClientTooltipComponentFactoriesEvent();
        host.postOnModBus(host.mod("linggango_tweaks"), factories);
        GuideTooltip guide = new GuideTooltip(List.of(ItemStack.f_41583_, ItemStack.f_41583_), List.of(Component.m_237113_("a"), Component.m_237113_("b")));
        assertEquals(40, factories.create(guide).m_142103_());

        // With the switch off, the same trait item shows only its own row.
        DisplayClientConfig.TUTORIALS.set(false);
        assertEquals(List.of("Regeneration"), tooltip(trait, "Regeneration"));
    }
}
