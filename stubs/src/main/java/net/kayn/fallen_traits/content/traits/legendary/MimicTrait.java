// Stand-in for the Fallen Traits mod's MimicTrait: copies gear; its data records the copied slots.
package net.kayn.fallen_traits.content.traits.legendary;

import java.util.HashSet;
import java.util.Set;

import dev.xkmc.l2hostility.content.traits.base.MobTrait;
import net.minecraft.resources.ResourceLocation;

public class MimicTrait extends MobTrait {
    public MimicTrait(ResourceLocation name) { super(name); }

    public static class Data {
        public final Set<String> copiedSlots = new HashSet<>();
    }
}
