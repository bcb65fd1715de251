// Stand-in for the Confluence mod's ModAttributes: the dodge roll.
package org.confluence.mod.misc;

import net.minecraft.world.entity.LivingEntity;

public class ModAttributes {
    public static boolean applyDodge(LivingEntity living) { return false; }
}
