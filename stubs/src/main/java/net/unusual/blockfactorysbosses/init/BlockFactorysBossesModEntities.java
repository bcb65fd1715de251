// Stand-in for the Block Factory's Bosses mod's BlockFactorysBossesModEntities: its entity types.
package net.unusual.blockfactorysbosses.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.unusual.blockfactorysbosses.entity.SoulShockwaveEntity;

public class BlockFactorysBossesModEntities {
    public static final RegistryObject<EntityType<SoulShockwaveEntity>> SOUL_SHOCKWAVE =
            RegistryObject.create(new ResourceLocation("block_factorys_bosses", "soul_shockwave"), ForgeRegistries.ENTITY_TYPES);
}
