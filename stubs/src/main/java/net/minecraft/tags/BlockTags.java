// Stand-in for Minecraft's BlockTags: the tags this project names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> f_13106_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("logs"));
    public static final TagKey<Block> f_13035_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("leaves"));
    public static final TagKey<Block> f_13090_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("planks"));
    public static final TagKey<Block> f_13097_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("wooden_slabs"));
    public static final TagKey<Block> f_13096_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("wooden_stairs"));
    public static final TagKey<Block> f_13029_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("dirt"));
    public static final TagKey<Block> f_144274_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("base_stone_overworld"));
    public static final TagKey<Block> f_13061_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("sand"));
    public static final TagKey<Block> f_13062_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("beds"));

    /**
     * From here, apart from LEAVES, each path is its field name rather than Minecraft's block tag
     * name.
     */
    public static final TagKey<Block> f_144265_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("f_144265_"));
    public static final TagKey<Block> f_144268_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("f_144268_"));
    public static final TagKey<Block> f_13113_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("f_13113_"));
    public static final TagKey<Block> f_13027_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("f_13027_"));
    public static final TagKey<Block> f_278394_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("f_278394_"));
    public static final TagKey<Block> f_13047_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("f_13047_"));
    public static final TagKey<Block> f_144279_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("f_144279_"));
    /**
     * Equal to f_13035_ but a separate object, while Minecraft interns tag keys into one instance.
     */
    public static final TagKey<Block> LEAVES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("leaves"));
    public static final TagKey<Block> f_13041_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("f_13041_"));
}
