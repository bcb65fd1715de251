// Stand-in for the Blood Magic mod's ItemSigilHolding: a sigil that holds other sigils.
package wayoftime.bloodmagic.common.item.sigil;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemSigilHolding extends Item {
    public static List<ItemStack> getInternalInventory(ItemStack stack) { return List.of(); }
}
