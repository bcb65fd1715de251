/*
 * Swaps the sound object that GoetyDelight's roasted warden feast reads when a serving is taken,
 * pointing it at a sound held by this mod's FeastSounds. Nothing else in takeServing changes.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.goetydelight;

import com.wellevo.linggango.linggango_fixes.fixes.goetydelight.FeastSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.RegistryObject;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * In GoetyDelight's {@code BoatStuffedRoastedWardenBlock.takeServing}, replaces
 * the read of FarmersDelight's {@code ModSounds.BLOCK_FOOD_TAKE_PORTION} with
 * {@link FeastSounds#TAKE_PORTION}.
 */
@Pseudo
@Mixin(targets = "net.v_black_cat.goetydelight.block.BoatStuffedRoastedWardenBlock", remap = false)
public class WardenFeastSoundMixin {

    /**
     * Matches only the GETSTATIC of that exact field and type; with require = 0, no match leaves
     * takeServing untouched.
     */
    @Redirect(method = "takeServing", remap = false, require = 0,
            at = @At(value = "FIELD", opcode = Opcodes.GETSTATIC,
                    target = "Lvectorwing/farmersdelight/common/registry/ModSounds;BLOCK_FOOD_TAKE_PORTION:Lnet/minecraftforge/registries/RegistryObject;"))
    private RegistryObject<SoundEvent> linggango$existingSound() {
        // The caller receives this RegistryObject in place of the FarmersDelight one.
        return FeastSounds.TAKE_PORTION;
    }
}
