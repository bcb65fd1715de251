/*
 * Swaps one static field read inside GoetyDelight's cursed ingot pot menu for a tag key held by
 * this class, leaving the rest of the menu's logic unchanged. @Pseudo and require = 0 let the
 * mixin load quietly when the target class or read is absent.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.goetydelight;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Redirects the read of FarmersDelight's {@code ModTags.Items.SERVING_CONTAINERS}
 * in GoetyDelight's {@code CursedIngotPotMenu.quickMoveStack} to a tag key built
 * here directly, so the FarmersDelight field itself is never read.
 */
@Pseudo
@Mixin(targets = "net.v_black_cat.goetydelight.screen.CursedIngotPotMenu", remap = false)
public class CursedIngotPotMenuMixin {

    /**
     * Built from namespace and path alone, so the same tag is matched without loading the
     * FarmersDelight tag holder.
     */
    @Unique
    private static final TagKey<Item> linggango_fixes$SERVING_CONTAINERS =
            TagKey.m_203882_(Registries.f_256913_,
                    new ResourceLocation("farmersdelight", "serving_containers"));

    /**
     * Every GETSTATIC of that field within m_7648_ is replaced by a call to this method.
     */
    @Redirect(method = "m_7648_", remap = false, require = 0,
            at = @At(value = "FIELD", opcode = Opcodes.GETSTATIC,
                    target = "Lvectorwing/farmersdelight/common/tag/ModTags$Items;SERVING_CONTAINERS:Lnet/minecraft/tags/TagKey;"))
    private TagKey<Item> linggango_fixes$servingContainers() {
        return linggango_fixes$SERVING_CONTAINERS;
    }
}
