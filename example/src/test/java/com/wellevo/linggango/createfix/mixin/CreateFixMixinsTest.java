/*
 * Tests the Create compatibility mixin handlers by calling them directly through Handlers.call on
 * plain objects. Both client handlers are expected to cancel their callback while create:goggles
 * is unregistered; the goggles one lets the callback run once the item exists. The registry-entry
 * handler replaces a null entry by id, then by class name, and otherwise returns null. The
 * advancement handler turns a throwing builder operator into the unchanged builder with a fallback
 * icon.
 */
package com.wellevo.linggango.createfix.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import example.Handlers;
import example.Host;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

class CreateFixMixinsTest {
    /**
     * Holds the id the handler is expected to resolve the wrench by. BlockEntry has no id, so only
     * the class-name fallback applies to it.
     */
    static class ItemEntry extends RegistryEntryFixMixin {
        ResourceLocation id;
    }

    static class BlockEntry extends RegistryEntryFixMixin {
    }

    static class Builder {
        /**
         * The advancement handler is expected to fill this field with a fallback icon.
         */
        ItemStack icon;
    }

    @Test
    void clientHandlersAreSkippedOnlyWhileTheirItemIsUnregistered() {
        Host.get();
        // Built as a cancellable Mixin CallbackInfo, so the handler is able to cancel it.
        CallbackInfo goggles = new CallbackInfo("onClientSetup", true);
        Handlers.call(CreateCuriosGogglesFixMixin.class, null, "onClientSetup", new FMLClientSetupEvent(), goggles);
        CallbackInfo potato = new CallbackInfo("registerItemDecorations", true);
        Handlers.call(CreatePotatoFixMixin.class, null, "onRegisterItemDecorations", null, potato);
        assertTrue(goggles.isCancelled());
        assertTrue(potato.isCancelled());

        // Once create:goggles is registered, the goggles handler must leave the next callback
        // uncancelled.
        ForgeRegistries.ITEMS.register(new ResourceLocation("create", "goggles"), new Item());
        CallbackInfo registered = new CallbackInfo("onClientSetup", true);
        Handlers.call(CreateCuriosGogglesFixMixin.class, null, "onClientSetup", new FMLClientSetupEvent(), registered);
        assertFalse(registered.isCancelled());
    }

    @Test
    void missingRegistryEntryFallsBackByIdThenByClassName() {
        Item wrench = new Item();
        ResourceLocation id = new ResourceLocation("create", "wrench");
        ForgeRegistries.ITEMS.register(id, wrench);
        ItemEntry entry = new ItemEntry();
        entry.id = id;
        assertSame(wrench, Handlers.call(RegistryEntryFixMixin.class, entry, "safeRequireNonNullString", null, "missing"));
        // A non-null value comes back as is; the fallback only applies when the value is null.
        assertSame("present", Handlers.call(RegistryEntryFixMixin.class, entry, "safeRequireNonNullString", "present", "missing"));
        // Without an id field, the class name leads to a block fallback. An anonymous subclass
        // matches neither path and gets null.
        assertSame(Blocks.f_50375_, Handlers.call(RegistryEntryFixMixin.class, new BlockEntry(), "safeRequireNonNullSupplier", null,
                (java.util.function.Supplier<String>) () -> "gone"));
        assertNull(Handlers.call(RegistryEntryFixMixin.class, new RegistryEntryFixMixin() { }, "safeRequireNonNullString", null, "x"));
    }

    @Test
    void throwingAdvancementOperatorKeepsTheBuilderWithAFallbackIcon() throws Exception {
        CreateAdvancementFixMixin advancement = new CreateAdvancementFixMixin() { };
        Field id = CreateAdvancementFixMixin.class.getDeclaredField("id");
        id.setAccessible(true);
        // The private id field is set by reflection to give the advancement an id before the
        // handler runs.
        id.set(advancement, "andesite_alloy");
        Builder builder = new Builder();
        UnaryOperator<Object> throwing = b -> { throw new IllegalStateException("registry not ready"); };
        // The operator throws, yet the handler returns the same builder and sets its icon.
        assertSame(builder, Handlers.call(CreateAdvancementFixMixin.class, advancement, "safeApply", throwing, builder));
        assertSame(Items.f_42127_, builder.icon.m_41720_());
    }
}
