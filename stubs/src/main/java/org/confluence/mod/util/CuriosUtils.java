// Stand-in for the Confluence mod's CuriosUtils: curio slot lookups.
package org.confluence.mod.util;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.CuriosApi;

public final class CuriosUtils {
    private CuriosUtils() {
    }

    public static Optional<ItemStack> getSlot(LivingEntity living, String identifier, int index) {
        return CuriosApi.getCuriosInventory(living).resolve().map(h -> h.getCurios().get(identifier))
                .filter(s -> index < s.getSlots()).map(s -> s.getStacks().getStackInSlot(index));
    }

    /** True when no equipped curio is of the given item class. */
    public static boolean noSameCurio(LivingEntity living, Class<?> itemClass) {
        return CuriosApi.getCuriosInventory(living).resolve().map(h -> {
            for (int i = 0; i < h.getEquippedCurios().getSlots(); i++) {
                if (itemClass.isInstance(h.getEquippedCurios().getStackInSlot(i).m_41720_())) return false;
            }
            return true;
        }).orElse(true);
    }
}
