package com.wellevo.linggango.linggango_fixes.fixes.goetydelight;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Sound events for feast portions, resolved from existing registry entries.
 * TAKE_PORTION points at the vanilla minecraft:item.armor.equip_generic sound.
 */
public final class FeastSounds {

    /**
     * RegistryObject.create only looks up an existing entry by name and registers nothing new, so
     * no DeferredRegister is involved.
     */
    public static final RegistryObject<SoundEvent> TAKE_PORTION = RegistryObject.create(
            new ResourceLocation("minecraft", "item.armor.equip_generic"),
            ForgeRegistries.SOUND_EVENTS);

    private FeastSounds() {
    }
}
