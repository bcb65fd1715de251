/*
 * Adjusts how Confluence abilities and curios behave for players. Its annotated static handlers
 * are registered on the bus only when Confluence is loaded. The clone handler copies the ability
 * capability to the new player for clones that are not deaths. Three curio slot events each reset
 * a fluid-walking cache field on the entity through reflection, a field looked up on first use and
 * shared by all later calls. jumpCeiling derives a value from the fastest equipped jump or fly
 * curio.
 */
package com.wellevo.linggango.linggango_fixes.fixes.terracurio;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.IItemHandlerModifiable;

import org.confluence.mod.capability.ability.AbilityProvider;
import org.confluence.mod.capability.ability.PlayerAbility;
import org.confluence.mod.item.curio.movement.IMayFly;
import org.confluence.mod.item.curio.movement.IMultiJump;
import org.slf4j.Logger;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.event.CurioChangeEvent;
import top.theillusivec4.curios.api.event.CurioEquipEvent;
import top.theillusivec4.curios.api.event.CurioUnequipEvent;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class TerraCurioFixes {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * This must match the field's declared name on LivingEntity exactly, because getDeclaredField
     * searches only that class and not its supertypes.
     */
    private static final String FLUID_CACHE_FIELD = "confluence" + "$" + "lastWalkableFluidState";

    private static Field fluidCache;
    /**
     * This flag tells "not tried yet" apart from "tried and failed", because fluidCache is null in
     * both states.
     */
    private static boolean fluidCacheResolved;

    private TerraCurioFixes() {
    }

    public static void register(IEventBus eventBus) {
        if (!ModList.get().isLoaded("confluence")) {
            return;
        }
        eventBus.register(TerraCurioFixes.class);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void carryAbilityAcrossRespawn(PlayerEvent.Clone event) {
        Player original = event.getOriginal();

        // By the time of cloning, the old player's capabilities are invalidated. They are revived
        // here so they can be read, and the finally block invalidates them again even if copying
        // throws.
        original.reviveCaps();
        try {
            // Only clones that are not deaths copy ability data here. Death respawns get nothing
            // from this handler.
            if (!event.isWasDeath()) {
                original.getCapability(AbilityProvider.CAPABILITY).ifPresent(oldAbility ->
                        event.getEntity().getCapability(AbilityProvider.CAPABILITY)
                                .ifPresent(freshAbility -> freshAbility.copyFrom(oldAbility))
                );
            }
        } finally {
            original.invalidateCaps();
        }
    }

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
            clearFluidWalkCache(event.getEntity());
    }

    @SubscribeEvent
    public static void onCurioEquip(CurioEquipEvent event) {
            clearFluidWalkCache(event.getEntity());
    }

    @SubscribeEvent
    public static void onCurioUnequip(CurioUnequipEvent event) {
            clearFluidWalkCache(event.getEntity());
    }

    private static void clearFluidWalkCache(LivingEntity living) {
        if (living == null) {
            return;
        }
        // The field is looked up once; a failed lookup disables the reset for the rest of the session.
        if (!fluidCacheResolved) {
            fluidCacheResolved = true;
            try {
                Field field = LivingEntity.class.getDeclaredField(FLUID_CACHE_FIELD);
                field.setAccessible(true);
                fluidCache = field;
            } catch (ReflectiveOperationException | RuntimeException exception) {
                fluidCache = null;
                LOGGER.warn("Terra Curio fluid walk cache field '{}' not found, stale water walking will not be corrected",
                        FLUID_CACHE_FIELD);
            }
        }
        if (fluidCache == null) {
            return;
        }
        try {
            // Clears the cached fluid state after any curio change so the old value is not kept.
            // Write failures are ignored silently.
            fluidCache.set(living, null);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    /**
     * For example, a curio with jump speed 0.4 and another with fly speed 0.3 give best 0.4, which
     * doubles to 0.8 and is raised to 1.0. A fly speed of 0.75 on its own gives 1.5.
     */
    public static double jumpCeiling(ServerPlayer player) {
        // A player without a curios inventory gets 0.0, the same result as having no jump or fly
        // curio.
        ICuriosItemHandler handler = CuriosApi.getCuriosInventory(player).orElse(null);
        if (handler == null) {
            return 0.0;
        }

        double best = 0.0;
        IItemHandlerModifiable equipped = handler.getEquippedCurios();
        for (int i = 0; i < equipped.getSlots(); ++i) {
            // An item that implements both interfaces is checked against both speeds, so the
            // larger of the two counts.
            Item item = equipped.getStackInSlot(i).m_41720_();
            if (item instanceof IMultiJump jump) {
                best = Math.max(best, jump.getJumpSpeed());
            }
            if (item instanceof IMayFly fly) {
                best = Math.max(best, fly.getFlySpeed());
            }
        }

        // Twice the fastest equipped jump or fly speed, at least 1.0; 0.0 when nothing applies.
        return best <= 0.0 ? 0.0 : Math.max(best * 2.0, 1.0);
    }

}
