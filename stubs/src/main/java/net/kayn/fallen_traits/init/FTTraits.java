// Stand-in for the Fallen Traits mod's FTTraits: its trait types.
package net.kayn.fallen_traits.init;

import java.util.function.Supplier;

import net.kayn.fallen_traits.content.traits.basic.ShredderTrait;
import net.kayn.fallen_traits.content.traits.legendary.BerserkTrait;
import net.kayn.fallen_traits.content.traits.legendary.MimicTrait;
import net.minecraft.resources.ResourceLocation;

public class FTTraits {
    private static final BerserkTrait BERSERK_TRAIT = new BerserkTrait(new ResourceLocation("fallen_traits", "berserk"));
    private static final ShredderTrait SHREDDER_TRAIT = new ShredderTrait(new ResourceLocation("fallen_traits", "shredder"));
    private static final MimicTrait MIMIC_TRAIT = new MimicTrait(new ResourceLocation("fallen_traits", "mimic"));
    public static final Supplier<BerserkTrait> BERSERK = () -> BERSERK_TRAIT;
    public static final Supplier<ShredderTrait> SHREDDER = () -> SHREDDER_TRAIT;
    public static final Supplier<MimicTrait> MIMIC = () -> MIMIC_TRAIT;
}
