// Stand-in for the Curios mod's ICurioStacksHandler: one slot type's stacks and slot modifiers.
package top.theillusivec4.curios.api.type.inventory;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    int getSlots();

    NonNullList<Boolean> getRenders();

    Map<UUID, AttributeModifier> getModifiers();

    void removeModifier(UUID uuid);

    void addTransientModifier(AttributeModifier modifier);
}
