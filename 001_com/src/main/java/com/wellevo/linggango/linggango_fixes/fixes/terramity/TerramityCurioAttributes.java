/*
 * Keeps attribute modifiers on a living entity in step with the Terramity curios it wears. Every
 * event handler funnels into reconcile, which sums the bonus table entries for the equipped curios
 * and caps the gravity total. It then writes one modifier per tracked attribute under a UUID
 * derived from that attribute, clamps current health if the maximum fell, and syncs a jump effect
 * for the spring. Login, respawn and dimension change also restore overwritten base values first,
 * while the periodic tick and curio changes only adjust modifiers.
 */
package com.wellevo.linggango.linggango_fixes.fixes.terramity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.event.CurioChangeEvent;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class TerramityCurioAttributes {

    private static final Logger LOGGER = LoggerFactory.getLogger(TerramityCurioAttributes.class);

    private static final String MOD_NAMESPACE = "terramity";

    private static final String MODIFIER_NAME = "linggango_fixes:terramity_curio";

    private static final String UUID_NAMESPACE = MODIFIER_NAME + ":";

    private static final int SAFETY_NET_INTERVAL = 20;

    private static final double DEFAULT_GRAVITY = 0.08;

    private static final double BELT_GRAVITY = 0.02;

    private static final Set<String> GRAVITY_BELTS =
            Set.of("anti_gravity_belt", "asteroid_belt", "kuiper_belt");

    /**
     * Holds the attribute as a supplier, so the static field or Forge registry object is only read
     * when reconcile calls get, not while the table is built.
     */
    private record Bonus(Supplier<Attribute> attribute, double amount) {
    }

    private static final Map<String, List<Bonus>> BONUSES = buildTable();

    /**
     * Keys are item paths within the terramity namespace, and one item may grant several bonuses
     * whose amounts are added through an ADDITION modifier. Every attribute used here must also
     * appear in TRACKED, because reconcile applies totals only for those attributes.
     */
    private static Map<String, List<Bonus>> buildTable() {
        Map<String, List<Bonus>> map = new HashMap<>();

        map.put("ambrosia", List.of(new Bonus(() -> Attributes.f_22276_, 8.0)));
        map.put("chaos_heart_ring", List.of(new Bonus(() -> Attributes.f_22276_, 8.0)));
        map.put("celestial_brew", List.of(new Bonus(() -> Attributes.f_22276_, 4.0)));
        map.put("life_ring_plus", List.of(new Bonus(() -> Attributes.f_22276_, 4.0)));
        map.put("chthonic_nectar", List.of(new Bonus(() -> Attributes.f_22276_, 20.0)));
        map.put("holy_heart_necklace", List.of(new Bonus(() -> Attributes.f_22276_, 6.0)));
        map.put("honey_necklace", List.of(new Bonus(() -> Attributes.f_22276_, 2.0)));
        map.put("lava_locket", List.of(new Bonus(() -> Attributes.f_22276_, 2.0)));
        map.put("life_ring", List.of(new Bonus(() -> Attributes.f_22276_, 2.0)));
        map.put("nyxs_necklace", List.of(new Bonus(() -> Attributes.f_22276_, 4.0)));
        map.put("purity_pendant", List.of(new Bonus(() -> Attributes.f_22276_, 4.0)));
        map.put("radiant_honey", List.of(new Bonus(() -> Attributes.f_22276_, 2.0)));
        map.put("swag_glasses", List.of(new Bonus(() -> Attributes.f_22276_, 2.0)));
        map.put("solar_safeguard_pendant", List.of(new Bonus(() -> Attributes.f_22276_, 4.0)));

        map.put("eyeglasses", List.of(new Bonus(() -> Attributes.f_22284_, 1.0)));

        map.put("diamond_earrings", List.of(new Bonus(() -> Attributes.f_22284_, 2.0)));
        map.put("diamond_gauntlet", List.of(new Bonus(() -> Attributes.f_22284_, 2.0)));
        map.put("diamond_ring", List.of(new Bonus(() -> Attributes.f_22284_, 2.0)));
        map.put("leather_belt", List.of(new Bonus(() -> Attributes.f_22284_, 2.0)));
        map.put("diamond_pendant", List.of(new Bonus(() -> Attributes.f_22284_, 3.0)));
        map.put("diamond_studded_belt", List.of(new Bonus(() -> Attributes.f_22284_, 4.0)));

        map.put("dr_binty", List.of(new Bonus(() -> Attributes.f_22279_, 0.025)));

        map.put("electron_bracelets", List.of(new Bonus(() -> Attributes.f_22283_, 0.5)));
        map.put("sacred_speed_bracelets", List.of(new Bonus(() -> Attributes.f_22283_, 0.75)));

        map.put("swordsmans_sarashi", List.of(new Bonus(() -> Attributes.f_22281_, 2.0)));

        map.put("cardboard_necklace", List.of(new Bonus(() -> Attributes.f_22282_, 1.0)));
        map.put("piston_cuffs", List.of(new Bonus(() -> Attributes.f_22282_, 1.0)));

        map.put("neutron_star", List.of(new Bonus(() -> Attributes.f_22278_, 10.0)));

        map.put("carton_of_chocolate_milk",
                List.of(new Bonus(() -> Attributes.f_22279_, 0.025),
                        new Bonus(() -> Attributes.f_22276_, -2.0)));
        map.put("carton_of_sweetberry_milk",
                List.of(new Bonus(() -> Attributes.f_22279_, 0.05),
                        new Bonus(() -> Attributes.f_22276_, -4.0)));
        map.put("carton_of_glowberry_milk",
                List.of(new Bonus(() -> Attributes.f_22279_, 0.065),
                        new Bonus(() -> Attributes.f_22276_, -4.0)));

        map.put("ball_n_chain",
                List.of(new Bonus(() -> Attributes.f_22284_, 4.0),
                        new Bonus(() -> Attributes.f_22278_, 4.0),
                        new Bonus(() -> Attributes.f_22279_, -0.025)));

        map.put("builder_mitts", List.of(new Bonus(ForgeMod.BLOCK_REACH, 4.0)));
        map.put("guardians_hand",
                List.of(new Bonus(ForgeMod.BLOCK_REACH, 1.0),
                        new Bonus(ForgeMod.ENTITY_REACH, 1.0)));

        map.put("spring", List.of(new Bonus(ForgeMod.STEP_HEIGHT_ADDITION, 0.4)));
        map.put("express_ring", List.of(new Bonus(ForgeMod.STEP_HEIGHT_ADDITION, 0.4)));
        map.put("gold_medal",
                List.of(new Bonus(() -> Attributes.f_22276_, 4.0),
                        new Bonus(ForgeMod.STEP_HEIGHT_ADDITION, 0.6)));

        // One list is shared by all three belts. Its -0.06 gravity entry is the same figure that
        // reconcile caps the summed total at.
        List<Bonus> beltBonuses = List.of(
                new Bonus(ForgeMod.STEP_HEIGHT_ADDITION, 0.4),
                new Bonus(ForgeMod.ENTITY_GRAVITY, -0.06));
        for (String id : GRAVITY_BELTS) {
            map.put(id, beltBonuses);
        }

        // Map.copyOf returns an unmodifiable map, so the table cannot change after class
        // initialisation.
        return Map.copyOf(map);
    }

    /**
     * Each tracked attribute is applied on every reconcile, even with a zero total. That is how a
     * modifier left behind by a removed curio gets taken off.
     */
    private static final List<Supplier<Attribute>> TRACKED = List.of(
            () -> Attributes.f_22276_,
            () -> Attributes.f_22284_,
            () -> Attributes.f_22279_,
            () -> Attributes.f_22281_,
            () -> Attributes.f_22283_,
            () -> Attributes.f_22282_,
            () -> Attributes.f_22278_,
            ForgeMod.STEP_HEIGHT_ADDITION,
            ForgeMod.ENTITY_GRAVITY,
            ForgeMod.BLOCK_REACH,
            ForgeMod.ENTITY_REACH);

    private TerramityCurioAttributes() {
    }

    /**
     * Registers all six handlers on the given bus; reconcile itself is public and can also be
     * called directly.
     */
    public static void register(IEventBus eventBus) {
        eventBus.addListener(EventPriority.NORMAL, TerramityCurioAttributes::onPlayerTick);
        eventBus.addListener(EventPriority.NORMAL, TerramityCurioAttributes::onCurioChange);
        eventBus.addListener(EventPriority.NORMAL, TerramityCurioAttributes::onLogin);
        eventBus.addListener(EventPriority.NORMAL, TerramityCurioAttributes::onRespawn);
        eventBus.addListener(EventPriority.NORMAL, TerramityCurioAttributes::onChangedDimension);
        eventBus.addListener(EventPriority.NORMAL, TerramityCurioAttributes::onServerStarted);
    }

    /**
     * Only reports: it logs the sorted table keys that have no item under the terramity namespace,
     * and it changes no behaviour.
     */
    private static void onServerStarted(ServerStartedEvent event) {
        List<String> unknown = BONUSES.keySet().stream()
                .filter(path -> !ForgeRegistries.ITEMS.containsKey(new ResourceLocation(MOD_NAMESPACE, path)))
                .sorted()
                .toList();
        if (!unknown.isEmpty()) {
            LOGGER.error("[linggango_fixes] terramity curio bonus table references unknown items: {}", unknown);
        }
    }

    private static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase runs, so the check happens once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Player player = event.player;
        // Reconciles whenever f_19797_ is a multiple of SAFETY_NET_INTERVAL, catching drift that
        // no curio event reported.
        if (player.f_19797_ % SAFETY_NET_INTERVAL == 0) {
            reconcile(player, false);
        }
    }

    private static void onCurioChange(CurioChangeEvent event) {
        reconcile(event.getEntity(), false);
    }

    /**
     * Login, respawn and dimension change pass true, so base values are repaired as well as
     * modifiers.
     */
    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        reconcile(event.getEntity(), true);
    }

    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        reconcile(event.getEntity(), true);
    }

    private static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        reconcile(event.getEntity(), true);
    }

    /**
     * Rebuilds the whole set of modifiers on each call, so repeated calls with unchanged curios
     * change nothing further. It returns early for a null entity or when m_9236_().m_5776_() is
     * true.
     */
    public static void reconcile(LivingEntity entity, boolean repairBase) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }

        Map<Attribute, Double> totals = new HashMap<>();
        boolean wearingSpring = collect(entity, totals);

        // Several gravity belts do not stack beyond a single belt's reduction
        Attribute gravity = ForgeMod.ENTITY_GRAVITY.get();
        Double gravityTotal = totals.get(gravity);
        if (gravityTotal != null) {
            // Example: two belts sum to -0.12 and Math.max keeps -0.06, while a single belt's
            // -0.06 stays as it is.
            totals.put(gravity, Math.max(gravityTotal, -0.06));
        }

        // Read before any modifier changes, so the clamp below can tell whether the maximum
        // dropped.
        float maxHealthBefore = entity.m_21233_();

        for (Supplier<Attribute> supplier : TRACKED) {
            Attribute attribute = supplier.get();
            apply(entity, attribute, totals.getOrDefault(attribute, 0.0), repairBase);
        }

        // Clamp current health when the maximum dropped
        if (entity.m_21233_() < maxHealthBefore && entity.m_21223_() > entity.m_21233_()) {
            // Example: with ambrosia worn, maxHealthBefore is 28; removing it drops m_21233_ to 20
            // while m_21223_ is still 28, so current health is set to 20. A rise in the maximum
            // leaves current health alone.
            entity.m_21153_(entity.m_21233_());
        }

        // Runs after the attributes on every reconcile, so the effect is also removed once the
        // spring is gone.
        syncSpringJumpBoost(entity, wearingSpring);
    }

    /**
     * Fills totals with the summed amount for each attribute and returns whether a terramity
     * spring is equipped. With no curios inventory or no equipped handler it returns false and
     * leaves totals empty, which makes reconcile remove every tracked modifier. Two copies of one
     * curio count twice, so two life_ring give 4.0.
     */
    private static boolean collect(LivingEntity entity, Map<Attribute, Double> totals) {
        ICuriosItemHandler handler = CuriosApi.getCuriosInventory(entity).resolve().orElse(null);
        if (handler == null) {
            return false;
        }
        IItemHandlerModifiable equipped = handler.getEquippedCurios();
        if (equipped == null) {
            return false;
        }

        boolean spring = false;
        for (int slot = 0; slot < equipped.getSlots(); slot++) {
            ItemStack stack = equipped.getStackInSlot(slot);
            if (stack.m_41619_()) {
                continue;
            }
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            // Items from other namespaces are skipped even when their path matches a table key.
            if (id == null || !MOD_NAMESPACE.equals(id.m_135827_())) {
                continue;
            }
            List<Bonus> bonuses = BONUSES.get(id.m_135815_());
            if (bonuses == null) {
                continue;
            }
            if ("spring".equals(id.m_135815_())) {
                spring = true;
            }
            for (Bonus bonus : bonuses) {
                // merge adds each amount onto any earlier total. Example: dr_binty plus
                // carton_of_chocolate_milk give 0.05 on f_22279_ and -2.0 on f_22276_.
                totals.merge(bonus.attribute().get(), bonus.amount(), Double::sum);
            }
        }
        return spring;
    }

    /**
     * Keeps at most one modifier per attribute, under the UUID from modifierUuid. A zero total
     * removes it, an equal amount leaves it untouched, and a different amount removes it and then
     * adds the new one, so only one modifier ever carries that UUID.
     */
    private static void apply(LivingEntity entity, Attribute attribute, double amount, boolean repairBase) {
        AttributeInstance instance = entity.m_21051_(attribute);
        // Entities that lack this attribute are skipped entirely.
        if (instance == null) {
            return;
        }

        // Base repair runs before the amount check, so it still happens when the modifier is
        // unchanged.
        if (repairBase) {
            repairBaseValue(entity, attribute, instance);
        }

        UUID uuid = modifierUuid(attribute);
        AttributeModifier existing = instance.m_22111_(uuid);

        if (amount == 0.0) {
            if (existing != null) {
                instance.m_22120_(uuid);
            }
            return;
        }

        if (existing != null) {
            if (existing.m_22218_() == amount) {
                // An equal amount returns early, so periodic reconciles make no changes when
                // nothing has moved.
                return;
            }
            instance.m_22120_(uuid);
        }
        instance.m_22118_(new AttributeModifier(uuid, MODIFIER_NAME, amount, AttributeModifier.Operation.ADDITION));
    }

    // Restores a base value that was overwritten; fixed-base attributes must match exactly, others only not fall below
    private static void repairBaseValue(LivingEntity entity, Attribute attribute, AttributeInstance instance) {
        double expected = defaultBaseValue(entity, attribute);
        double actual = instance.m_22115_();
        // The fixed-base test is an exact double inequality, so any difference at all from the
        // default is reset.
        boolean clobbered = isFixedBase(attribute) ? actual != expected : actual < expected;
        if (clobbered) {
            instance.m_22100_(expected);
        }
    }

    /**
     * Only these four Forge attributes count as fixed-base; every other tracked attribute uses the
     * not-below comparison.
     */
    private static boolean isFixedBase(Attribute attribute) {
        return attribute == ForgeMod.STEP_HEIGHT_ADDITION.get()
                || attribute == ForgeMod.ENTITY_GRAVITY.get()
                || attribute == ForgeMod.BLOCK_REACH.get()
                || attribute == ForgeMod.ENTITY_REACH.get();
    }

    /**
     * Prefers the entity type's registered default supplier when it holds the attribute, so a
     * type-specific default wins. Otherwise it falls back to attribute.m_22082_().
     */
    private static double defaultBaseValue(LivingEntity entity, Attribute attribute) {
        EntityType<?> type = entity.m_6095_();
        if (DefaultAttributes.m_22301_(type)) {
            AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
            if (supplier.m_22258_(attribute)) {
                return supplier.m_22253_(attribute);
            }
        }
        return attribute.m_22082_();
    }

    /**
     * Adds MobEffects.f_19603_ with duration -1 and amplifier 2 when the current instance is
     * missing, has an amplifier below 2, or has m_267577_ false. Without a spring it removes only
     * an instance at exactly amplifier 2 with m_267577_ true, so instances at other amplifiers
     * stay.
     */
    private static void syncSpringJumpBoost(LivingEntity entity, boolean wearingSpring) {
        MobEffectInstance current = entity.m_21124_(MobEffects.f_19603_);
        if (wearingSpring) {
            if (current == null || current.m_19564_() < 2 || !current.m_267577_()) {
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19603_, -1,
                        2, true, false));
            }
        } else if (current != null && current.m_267577_() && current.m_19564_() == 2) {
            entity.m_21195_(MobEffects.f_19603_);
        }
    }

    /**
     * Builds a name-based UUID from the prefix plus the attribute's registry key, or from
     * m_22087_() when the key is null. The same attribute therefore maps to the same UUID on every
     * call and across restarts, which lets apply find its own earlier modifier.
     */
    private static UUID modifierUuid(Attribute attribute) {
        ResourceLocation id = ForgeRegistries.ATTRIBUTES.getKey(attribute);
        String key = UUID_NAMESPACE + (id != null ? id : attribute.m_22087_());
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }
}
