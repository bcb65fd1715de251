// Stand-in for Minecraft's Player: a named living entity.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>(new ResourceLocation("player"), null);
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    public int f_36078_;
    public final InventoryMenu f_36095_ = new InventoryMenu();

    protected Player(Level level, String name) {
        super(TYPE, level);
        this.name = name;
    }

    @Override
    public Component m_7755_() { return Component.m_237113_(name); }

    public Inventory m_150109_() { return inventory; }

    /** The main hand is the selected hotbar slot. */
    @Override
    public ItemStack m_21205_() { return inventory.m_36056_(); }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else super.m_21008_(hand, stack);
    }

    public FoodData m_36324_() { return foodData; }

    public String getScoreboardName() { return name; }

    /** getAttackStrengthScale: the stand-in player's attack is always fully charged. */
    public float m_36403_(float partialTick) { return 1.0F; }

    /** displayClientMessage: shown to the player like a system message (above the hotbar when actionBar). */
    public void m_5661_(Component message, boolean actionBar) { m_213846_(message); }

    public GameProfile m_36316_() { return new GameProfile(m_20148_(), name); }

    /** drop: the stand-in world has no item entities, so the stack is not kept. */
    public void m_36176_(ItemStack stack, boolean includeThrower) {
    }

    public FoodData getFoodData() { return m_36324_(); }

    public boolean m_5833_() { return false; }

    /** isCreative */
    public boolean m_7500_() { return false; }

    public boolean m_36170_(PlayerModelPart part) { return false; }


    private final java.util.List<Component> overlayMessages = new java.util.ArrayList<>();

    /** The action-bar lines this player was shown, oldest first. */
    public java.util.List<Component> overlayMessages() { return overlayMessages; }

    @Override
    public String m_6302_() { return getScoreboardName(); }
}
