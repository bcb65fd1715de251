// Stand-in for Minecraft's ItemStack: an item and a count.
package net.minecraft.world.item;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.ItemStackNBTWeaponAttributes;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.ToolAction;
import net.minecraft.util.RandomSource;
import net.minecraft.server.level.ServerPlayer;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

public class ItemStack implements ItemStackNBTWeaponAttributes {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);
    public static final ItemStack EMPTY = f_41583_;
    private final Item item;
    private int count;
    private int popTime;
    private CompoundTag tag;
    private boolean invalidAttributes;
    private WeaponAttributes weaponAttributes;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item m_41720_() { return item; }

    public Item getItem() { return m_41720_(); }

    public Holder<Item> getItemHolder() { return Holder.direct(item); }

    /**
     * Always 64; Minecraft takes the limit from the item.
     */
    public int getMaxStackSize() { return 64; }

    /** Items carry no components here, so this compares the items. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public int m_41613_() { return count; }

    public int getCount() { return m_41613_(); }

    public void m_41764_(int count) { this.count = count; }

    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }

    /** copyWithCount */
    public ItemStack m_255036_(int count) {
        // Copies even an empty stack, where Minecraft's returns EMPTY.
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        copy.damage = damage;
        return copy;
    }

    /** is(TagKey) */
    public boolean m_204117_(TagKey<Item> tag) { return item != null && item.tags.contains(tag); }

    public boolean isEmpty() { return m_41619_(); }

    public int m_41612_() { return popTime; }

    public void m_41754_(int popTime) { this.popTime = popTime; }

    public int m_41779_() { return 0; }

    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.item == b.item; }

    /**
     * Ignores tags, which Minecraft's version also compares.
     */
    public static boolean m_150942_(ItemStack a, ItemStack b) { return a.item == b.item && a.m_41619_() == b.m_41619_(); }

    /** getTag */
    public CompoundTag m_41783_() { return tag; }

    /** copy. */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        // Drops pop time and enchantments; Minecraft's copy keeps both.
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        copy.damage = damage;
        return copy;
    }

    /** setTag */
    public void m_41751_(CompoundTag tag) { this.tag = tag; }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    @Override
    public void setInvalidAttributes(boolean invalid) { this.invalidAttributes = invalid; }

    @Override
    public void setWeaponAttributes(WeaponAttributes attributes) { this.weaponAttributes = attributes; }

    /**
     * Damage and enchantments are fields, not NBT as in Minecraft, so the tag never holds them.
     */
    private int damage;
    private final Map<Enchantment, Integer> enchantments = new HashMap<>();

    public CompoundTag getTag() { return m_41783_(); }

    public int m_41773_() { return damage; }

    public void m_41721_(int damage) { this.damage = damage; }

    /** isEnchanted */
    public boolean m_41793_() { return !enchantments.isEmpty(); }

    /** is(Item) */
    public boolean m_150930_(Item other) { return item == other; }

    /** isDamageableItem */
    public boolean m_41763_() { return item != null && item.maxDamage > 0; }

    /** getMaxDamage */
    public int m_41776_() { return item == null ? 0 : item.maxDamage; }

    /** hurt: adds the damage; true when that breaks the item. */
    public boolean m_220157_(int amount, RandomSource random, ServerPlayer player) {
        // Ignores Unbreaking, the random and the player, unlike Minecraft's.
        if (!m_41763_()) return false;
        m_41721_(damage + amount);
        return damage >= m_41776_();
    }

    /** Forge's canPerformAction */
    public boolean canPerformAction(ToolAction action) { return item != null && item.canPerformAction(this, action); }

    /** inventoryTick: hands on to the item. */
    public void m_41666_(Level level, Player player, int slot, boolean selected) {
        if (item != null) item.m_6883_(this, level, player, slot, selected);
    }

    public int getEnchantmentLevel(Enchantment enchantment) { return enchantments.getOrDefault(enchantment, 0); }

    public void enchant(Enchantment enchantment, int level) { enchantments.put(enchantment, level); }

}
