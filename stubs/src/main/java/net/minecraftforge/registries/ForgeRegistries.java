// Stand-in for Forge's ForgeRegistries: the registries this project looks up.
package net.minecraftforge.registries;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>();
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>();
    public static final IForgeRegistry<Fluid> FLUIDS = new ForgeRegistry<>();
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = new ForgeRegistry<>();
    public static final IForgeRegistry<Potion> POTIONS = new ForgeRegistry<>();
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>();
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new ForgeRegistry<>();
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = new ForgeRegistry<>();

    static {
        // The vanilla entries that the project's default configs name by id.
        ITEMS.register(new ResourceLocation("air"), Items.f_41852_);
        // Unlike the game's registry, these ids map to plain Item objects, not real swords,
        // shields or bows, and only the ids registered in this block exist.
        for (String id : new String[] { "stone_sword", "shield", "bow", "arrow", "bread", "paper" }) {
            ITEMS.register(new ResourceLocation(id), new Item());
        }
        ITEMS.register(new ResourceLocation("iron_chestplate"), new ArmorItem(EquipmentSlot.CHEST));
        ATTRIBUTES.register(new ResourceLocation("generic.max_health"), Attributes.f_22276_);
        ATTRIBUTES.register(new ResourceLocation("generic.armor"), Attributes.f_22284_);
        ATTRIBUTES.register(new ResourceLocation("generic.armor_toughness"), Attributes.f_22285_);
        ATTRIBUTES.register(new ResourceLocation("generic.attack_damage"), Attributes.f_22281_);
        ATTRIBUTES.register(new ResourceLocation("generic.attack_knockback"), Attributes.f_22282_);
        ATTRIBUTES.register(new ResourceLocation("generic.attack_speed"), Attributes.f_22283_);
        ATTRIBUTES.register(new ResourceLocation("generic.movement_speed"), Attributes.f_22279_);
        ATTRIBUTES.register(new ResourceLocation("generic.knockback_resistance"), Attributes.f_22278_);
        ATTRIBUTES.register(new ResourceLocation("generic.luck"), Attributes.f_22286_);
    }

    /**
     * Only these three get a key from Registries; the eight above share one key built from the id
     * unnamed, unlike Forge, where each registry has its own key.
     */
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>(Registries.f_256939_);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>(Registries.f_256929_);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = new ForgeRegistry<>(Registries.f_256890_);

}
