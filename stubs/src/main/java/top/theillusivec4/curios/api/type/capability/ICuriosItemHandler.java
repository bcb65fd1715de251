// Stand-in for the Curios mod's ICuriosItemHandler: an entity's curio slots.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraftforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();

    IItemHandlerModifiable getEquippedCurios();

    default boolean isEquipped(Item item) {
        IItemHandlerModifiable equipped = getEquippedCurios();
        for (int i = 0; i < equipped.getSlots(); i++) if (equipped.getStackInSlot(i).m_41720_() == item) return true;
        return false;
    }
}
