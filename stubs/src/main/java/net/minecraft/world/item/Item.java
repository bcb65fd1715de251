// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ToolAction;

public class Item {
    /** Stand-in control: the item tags the loaded data packs put this item in. */
    public final Set<TagKey<Item>> tags = new HashSet<>();

    public Item() {
    }

    public Item(Properties properties) {
    }

    public static class Properties {
    }

    /** inventoryTick. */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }
    /** Stand-in control: the durability its properties give (0: not damageable). */
    public int maxDamage;

    /** Forge's canPerformAction: plain items perform no tool action. */
    public boolean canPerformAction(ItemStack stack, ToolAction action) { return false; }
}
