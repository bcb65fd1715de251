// Stand-in for the Fallen Traits mod's BerserkTrait: attack intervals by level.
package net.kayn.fallen_traits.content.traits.legendary;

import dev.xkmc.l2hostility.content.traits.base.MobTrait;
import net.minecraft.resources.ResourceLocation;

public class BerserkTrait extends MobTrait {
    public BerserkTrait(ResourceLocation name) { super(name); }

    public static int getIntervalTicks(int level) { return 20; }
}
