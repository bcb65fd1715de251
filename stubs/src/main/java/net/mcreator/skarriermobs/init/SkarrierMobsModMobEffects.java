// Stand-in for the Skarrier Mobs mod's SkarrierMobsModMobEffects: the effects it registers.
package net.mcreator.skarriermobs.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class SkarrierMobsModMobEffects {
    public static final RegistryObject<MobEffect> ARMOR_CRUMBLING_IMMUNITY =
            RegistryObject.create(new ResourceLocation("skarrier_mobs", "armor_crumbling_immunity"), ForgeRegistries.MOB_EFFECTS);
}
