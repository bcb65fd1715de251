/*
 * Holds a deferred register of recipe serializers for the linggango_tweaks namespace. The
 * constructor registers it on the mod bus, which is needed before any entry in it is created.
 */
package com.wellevo.linggango.linggango_tweaks.shrimple.registry;

import com.wellevo.linggango.linggango_tweaks.tweak.stoneage.AxePlankRecipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's recipe serializers, registered on the mod bus from the mod's constructor. */
public final class ShrimpleRecipes {
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "linggango_tweaks");

    /**
     * The supplier builds a fresh AxePlankRecipe.Serializer when the registry fires. Its id is
     * linggango_tweaks:axe_planks.
     */
    public static final RegistryObject<RecipeSerializer<?>> AXE_PLANKS =
            SERIALIZERS.register("axe_planks", AxePlankRecipe.Serializer::new);

    private ShrimpleRecipes() {
    }
}
