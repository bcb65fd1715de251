// Stand-in for Minecraft's LivingEntity: attributes, health, and hurt() posting Forge's hurt event.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import java.util.Collection;
import java.util.LinkedHashMap;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Keeps attributes, health, held items, equipment and effects in plain maps, with no ticking. Any
 * attribute that is asked for is made on demand from its default, so lookups never give null as
 * they can in the game. Hurting takes the amount left after the two Forge events straight from
 * health, without the game's armor, resistance, invulnerability ticks, knockback or death call.
 * Adding an effect replaces the old instance outright instead of merging duration and amplifier,
 * and removing one posts no Forge removal event. Healing posts no Forge heal event and works even
 * at zero health. The view vector ignores the partial tick.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private float health;
    public boolean f_20911_;
    public int f_20916_;
    public InteractionHand f_20912_;
    protected int useItemRemaining;
    protected InteractionHand usedHand;
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public float f_20883_;
    public float f_20885_;
    public float f_20886_;
    /** The fluid Terra Curio's own mixin remembers the entity walking on; 001 clears it when a curio changes. */
    private FluidState confluence$lastWalkableFluidState;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = m_21233_();
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public AttributeMap m_21204_() { return new AttributeMap(attributes); }

    public double m_21133_(Attribute attribute) { return m_21051_(attribute).m_22135_(); }

    public float m_21223_() { return health; }

    /** isDeadOrDying */
    public boolean m_21224_() { return health <= 0f; }

    public void m_21153_(float value) { health = Math.max(0f, Math.min(value, m_21233_())); }

    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    public float m_21324_(float partialTick) { return 0f; }

    public boolean m_6117_() { return usedHand != null; }

    public InteractionHand m_7655_() { return usedHand == null ? InteractionHand.MAIN_HAND : usedHand; }

    public int m_21252_() { return 0; }

    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }

    /** getMainHandItem */
    public ItemStack m_21205_() { return hands.getOrDefault(InteractionHand.MAIN_HAND, ItemStack.f_41583_); }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }

    public float getHealth() { return m_21223_(); }

    public void setHealth(float value) { m_21153_(value); }

    public float getMaxHealth() { return m_21233_(); }

    /** getItemBySlot: the hands are the held items. */
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return m_21205_();
        if (slot == EquipmentSlot.OFFHAND) return hands.getOrDefault(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) m_21008_(InteractionHand.MAIN_HAND, stack);
        else if (slot == EquipmentSlot.OFFHAND) m_21008_(InteractionHand.OFF_HAND, stack);
        else equipment.put(slot, stack);
    }

    /** getEquipmentSlotForItem: armor goes to its slot, anything else to the main hand. */
    public static EquipmentSlot m_147233_(ItemStack stack) {
        return stack.m_41720_() instanceof ArmorItem armor ? armor.m_40402_() : EquipmentSlot.MAINHAND;
    }

    /** hurt: Forge's LivingAttackEvent may cancel it, then LivingHurtEvent may change or cancel the amount; what is left is taken from health. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0) return false;
        m_21153_(health - event.getAmount());
        return true;
    }

    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final RandomSource random = RandomSource.m_216327_();
    private boolean dead;

    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }

    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }

    /** addEffect: Forge's MobEffectEvent.Applicable may deny it. */
    public boolean m_7292_(MobEffectInstance instance) {
        net.minecraftforge.event.entity.living.MobEffectEvent.Applicable event = new net.minecraftforge.event.entity.living.MobEffectEvent.Applicable(this, instance);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() == net.minecraftforge.eventbus.api.Event.Result.DENY) return false;
        effects.put(instance.m_19544_(), instance);
        if (instance.m_19544_() == net.minecraft.world.effect.MobEffects.f_19609_) m_6842_(true);
        return true;
    }

    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }

    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }

    public RandomSource m_217043_() { return random; }

    public DamageSources m_269291_() { return new DamageSources(); }

    public void m_6672_(InteractionHand hand) { usedHand = hand; }

    /** die: Forge's LivingDeathEvent may cancel it. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDeathEvent(this, source))) return;
        dead = true;
    }

    @Override
    public boolean m_6084_() { return !m_213877_() && m_21223_() > 0f; }

    private LivingEntity lastHurtByMob;

    /** heal */
    public void m_5634_(float amount) { m_21153_(m_21223_() + amount); }

    /** setLastHurtByMob */
    public void m_6703_(LivingEntity mob) { lastHurtByMob = mob; }

    /** getLastHurtByMob */
    public LivingEntity m_21188_() { return lastHurtByMob; }

    /** isBaby */
    public boolean m_6162_() { return false; }

    /** swing */
    public void m_6674_(InteractionHand hand) {
    }

    public boolean m_6069_() { return false; }
    /** getViewVector: the unit vector the entity faces, from its rotations. */
    public Vec3 m_20252_(float partialTick) {
        double pitch = Math.toRadians(m_146909_()), yaw = Math.toRadians(-m_146908_());
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
}
