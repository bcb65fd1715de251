// Stand-in for Minecraft's BuiltInRegistries: the same registries Forge's ForgeRegistries holds.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public class BuiltInRegistries {
    public static final Registry<SoundEvent> f_256894_ = of(ForgeRegistries.SOUND_EVENTS);
    public static final Registry<Item> f_257033_ = of(ForgeRegistries.ITEMS);
    public static final Registry<EntityType<?>> f_256780_ = of(ForgeRegistries.ENTITY_TYPES);
    public static final Registry<Block> f_256975_ = of(ForgeRegistries.BLOCKS);

    private static <T> Registry<T> of(IForgeRegistry<T> registry) {
        // Only get and getKey reach Forge; keySet, getResourceKey and getHolderOrThrow stay empty
        // or throw, unlike Minecraft.
        return new Registry<>() {
            @Override
            public T m_7745_(ResourceLocation id) { return registry.getValue(id); }

            @Override
            public ResourceLocation m_7981_(T value) { return registry.getKey(value); }
        };
    }
}
