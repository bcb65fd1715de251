// Stand-in for the Armageddon mod's ArmageddonModModItems: the wing items this project names.
package net.mcreator.armageddonmod.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ArmageddonModModItems {
    public static final RegistryObject<Item> CHAOSS_WING = RegistryObject.create(new ResourceLocation("armageddon_mod", "chaoss_wing"), ForgeRegistries.ITEMS);
    public static final RegistryObject<Item> VEXS_WING = RegistryObject.create(new ResourceLocation("armageddon_mod", "vexs_wing"), ForgeRegistries.ITEMS);
    public static final RegistryObject<Item> ALLAYS_WING = RegistryObject.create(new ResourceLocation("armageddon_mod", "allays_wing"), ForgeRegistries.ITEMS);
}
