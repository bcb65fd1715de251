// Stand-in for the Curios mod's CuriosApi: an entity's curios inventory, read from its capability.
package top.theillusivec4.curios.api;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Attribute modifiers always come back empty in this stub, whereas Curios collects the stack's own
 * modifiers for the slot.
 */
public final class CuriosApi {
    private CuriosApi() {
    }

    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return entity.getCapability(CuriosCapability.INVENTORY);
    }

    public static UUID getSlotUuid(SlotContext context) {
        return UUID.nameUUIDFromBytes((context.identifier() + context.index()).getBytes(StandardCharsets.UTF_8));
    }

    public static Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext context, UUID uuid, ItemStack stack) {
        return ArrayListMultimap.create();
    }
}
