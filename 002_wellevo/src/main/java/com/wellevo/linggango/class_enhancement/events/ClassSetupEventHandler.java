/*
 * Shields server-side players who are still in a setup phase, which is marked by a stage integer
 * in persisted NBT below 2 or by no persisted compound at all. The attack handler cancels incoming
 * attacks on such players when two config flags are both on. The start-phase tick handler first
 * promotes stage 1 to 2 once the player's UUID is in the class saved data. Every fourth tick it
 * then restores fire, fall distance, air, food and health, each behind its own config flag.
 */
package com.wellevo.linggango.class_enhancement.events;

import com.wellevo.linggango.class_enhancement.ClassEnhancement;
import com.wellevo.linggango.class_enhancement.config.CommonConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "class_enhancement")
public class ClassSetupEventHandler {
    /**
     * A player with no persisted compound counts as in setup, and so does one with no stage key,
     * because getInt reads a missing key as 0; for example stage 1 gives true and stage 2 gives
     * false.
     */
    private static boolean isInSetup(Player player) {
        CompoundTag nbt = player.getPersistentData();
        if (!nbt.contains(Player.PERSISTED_NBT_TAG)) return true;

        CompoundTag persistentData = nbt.getCompound(Player.PERSISTED_NBT_TAG);
        return persistentData.getInt("linggango_setup_stage") < 2;
    }

    @SubscribeEvent
    public static void onPlayerAttacked(LivingAttackEvent event) {
        if (event.getEntity() instanceof Player player) {
            // Only runs on the server, and only when ENABLE_SETUP_IMMUNITY and
            // PREVENT_SETUP_DAMAGE are both true.
            if (!player.level().isClientSide() && CommonConfig.ENABLE_SETUP_IMMUNITY.get() && CommonConfig.PREVENT_SETUP_DAMAGE.get()) {
                if (isInSetup(player)) {
                    event.setCanceled(true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.START && !event.player.level().isClientSide()) {
            Player player = event.player;
            CompoundTag nbt = player.getPersistentData();
            
            // Auto-advance to stage 2 when class is assigned
            if (nbt.contains(Player.PERSISTED_NBT_TAG)) {
                CompoundTag persistentData = nbt.getCompound(Player.PERSISTED_NBT_TAG);
                // Only stage 1 advances here; a player at stage 0 stays in setup until the stage
                // reaches 1.
                if (persistentData.getInt("linggango_setup_stage") == 1 && player instanceof ServerPlayer serverPlayer) {
                    ClassEnhancement.ClassSavedData data = ClassEnhancement.ClassSavedData.get(serverPlayer.serverLevel());
                    if (data.playerClasses.containsKey(serverPlayer.getUUID())) {
                        persistentData.putInt("linggango_setup_stage", 2);
                        // Writes the compound back under the persisted key so the new stage is
                        // held in the player's persistent data.
                        player.getPersistentData().put(Player.PERSISTED_NBT_TAG, persistentData);
                    }
                }
            }
            
            // The stage advance above runs every tick, but the restoring below runs only when
            // tickCount is a multiple of 4, such as 8 but not 9.
            if (player.tickCount % 4 != 0) return;

            if (CommonConfig.ENABLE_SETUP_IMMUNITY.get()) {
                // A player promoted to stage 2 earlier in this tick is already out of setup here.
                if (isInSetup(player)) {
                    if (CommonConfig.CLEAR_SETUP_FIRE.get() && player.isOnFire()) {
                        player.clearFire();
                    }
                    if (CommonConfig.RESET_SETUP_FALL.get() && player.fallDistance > 0.0F) {
                        player.fallDistance = 0.0F;
                    }
                    if (CommonConfig.MAX_SETUP_AIR.get() && player.getAirSupply() < player.getMaxAirSupply()) {
                        player.setAirSupply(player.getMaxAirSupply());
                    }
                    if (CommonConfig.MAX_SETUP_FOOD.get() && player.getFoodData().getFoodLevel() < 20) {
                        player.getFoodData().setFoodLevel(20);
                    }
                    if (CommonConfig.MAX_SETUP_HEALTH.get() && player.getHealth() < player.getMaxHealth()) {
                        player.setHealth(player.getMaxHealth());
                    }
                }
            }
        }
    }
}
