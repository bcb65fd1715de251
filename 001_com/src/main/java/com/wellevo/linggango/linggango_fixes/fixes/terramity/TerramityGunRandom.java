/*
 * Builds a RandomSource seeded only from the shooter's UUID, the stack's ammoLoaded tag value and
 * m_41773_(). The same shooter and stack state therefore reproduce the same random sequence.
 */
package com.wellevo.linggango.linggango_fixes.fixes.terramity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class TerramityGunRandom {

    private TerramityGunRandom() {
    }

    /**
     * Each input is folded in with a multiply-by-31 step. A null entity, stack or tag leaves its
     * part out, so with both arguments null every call gets the same fixed seed.
     */
    public static RandomSource forShot(Entity entity, ItemStack stack) {
        long seed = 0x9E3779B97F4A7C15L;

        if (entity != null) {
            seed = seed * 31 + entity.m_20148_().getMostSignificantBits();
            seed = seed * 31 + entity.m_20148_().getLeastSignificantBits();
        }

        if (stack != null) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null) {
                seed = seed * 31 + Double.doubleToLongBits(tag.m_128459_("ammoLoaded"));
            }
            seed = seed * 31 + stack.m_41773_();
        }

        return RandomSource.m_216335_(seed);
    }
}
