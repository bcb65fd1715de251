package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives {@link WaveField} impulses and {@link WaveSplash} splashes from entities in the water:
 * entry splashes, trails behind moving bodies, boat wakes and paddle strokes.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class Wake {

    private Wake() {}

    /** Horizontal search range around the player. */
    private static final double RANGE = 32.0;
    /** Maximum number of entities that may emit per tick. */
    private static final int BUDGET = 24;

    /** Minimum spacing of trail impulses. */
    private static final double STEP = 0.125;

    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    /**
     * States are keyed by entity id. The map is cleared once it holds more than 256 entries.
     */
    private static final Int2ObjectOpenHashMap<State> STATES = new Int2ObjectOpenHashMap<>();

    /** Advanced on Tempo ticks only. */
    private static int clock;
    /** Advanced on every unpaused client tick; used for the player and their vehicle. */
    private static int local;

    private static final class State {
        /** Clock value when last seen in the water. */
        int wet;
        /** Clock value when it last entered the water. */
        int entered = -100;
        /** Whether the times above are on the per-tick counter rather than the Tempo clock. */
        boolean onLocal;
    }

    private static boolean on() {
        return FxConfig.waterWake && FxConfig.waterWakeStrength > 0;
    }

    /** A splash at the given surface point, scaled by power in 0..1. */
    public static void splash(double x, double surfaceY, double z, float width, float power) {
        if (!WaveField.ready()) {
            return;
        }
        power = Math.min(Math.max(power, 0.0F), 1.0F);
        // Power is clamped to 0..1, so amp stays within 0.8..1.7. Width is clamped to 0.4..1.4,
        // which gives a radius of 0.268..0.388.
        float amp = Math.min(0.8F + 0.9F * power, 1.9F);
        WaveField.impulse(x, surfaceY, z, 0.22F + 0.12F * Math.min(Math.max(width, 0.4F), 1.4F),
                amp, false);
        WaveSplash.emit(x, surfaceY, z, width, power);
    }

    public static void onWakeTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null || !on() || !DynamicFogHandler.active()
                || ColorGrade.shaderPackActive()) {
            // Clearing the states means entry detection starts again once the effect is back on.
            STATES.clear();
            Diagnostics.skip(Diagnostics.WAKE, "disabled");
            return;
        }
        // While paused, neither clock advances and the states are kept.
        if (mc.m_91104_() || !WaveField.ready()) {
            return;
        }

        boolean due = Tempo.due();
        if (due) {
            clock++;
        }
        local++;
        // Periodically drop entities that have not been in the water for a while.
        if (due && clock % 200 == 0) {
            // This runs every 200 Tempo ticks and drops entries last seen more than 100 ticks
            // before.
            STATES.values().removeIf(st -> clock - st.wet > 100);
        }

        final float strength = (float) FxConfig.waterWakeStrength;
        AABB box = player.m_20191_().m_82377_(RANGE, 8.0, RANGE);
        int budget = BUDGET;

        for (Entity other : level.m_6249_((Entity) null, box, e ->
                (e instanceof Boat
                        || (e instanceof LivingEntity || e instanceof ItemEntity)
                        && e.m_20069_())
                && !e.m_20159_() && !e.m_5833_())) {
            boolean mine = other == player || other == player.m_20202_();
            if (!due && !mine) {
                continue; // only the player and their vehicle update on off-beat ticks
            }
            // The player and their vehicle are timed on the per-tick counter. All other entities
            // use the Tempo clock.
            int now = mine ? local : clock;
            State st = STATES.get(other.m_19879_());
            if (st == null) {
                if (STATES.size() > 256) {
                    STATES.clear();
                }
                st = new State();
                STATES.put(other.m_19879_(), st);
            }
            if (st.onLocal != mine) {
                // Move the stored times onto the counter used from now on.
                int shift = mine ? local - clock : clock - local;
                st.wet += shift;
                st.entered += shift;
                st.onLocal = mine;
            }
            boolean fresh = now - st.wet > 5; // not seen in the water recently: just entered
            // The wet time is recorded before the budget check. Entities skipped for budget are
            // still tracked, so they do not splash as fresh on a later tick.
            st.wet = now;
            if (budget <= 0) {
                continue;
            }

            float surface = surface(level, other);
            if (Float.isNaN(surface)) {
                continue;
            }
            // Only entities that straddle the surface emit, from 0.08 above it down to 0.05 below
            // it.
            if (other.m_20186_() > surface + 0.08) {
                continue; // above the surface
            }
            if (other.m_20186_() + other.m_20206_() < surface - 0.05) {
                continue; // fully submerged
            }

            double x = other.m_20185_();
            double z = other.m_20189_();
            double dx = x - other.f_19854_;
            double dz = z - other.f_19856_;
            double speed = Math.sqrt(dx * dx + dz * dz); // blocks/tick

            float width = Math.min(Math.max(other.m_20205_(), 0.4F), 1.4F);
            if (fresh) {
                st.entered = now;
                // Vertical drop over the last tick.
                double drop = Math.max(other.f_19855_ - other.m_20186_(), 0.0);
                // Example: a drop of 0.3 gives 0.66 and a speed of 0.2 gives 0.3, so the power is
                // 0.66.
                float power = (float) Math.min(Math.max(drop * 2.2, speed * 1.5), 1.0);
                if (power > 0.08F) {
                    float amp = Math.min((0.7F + 1.0F * power) * strength, 1.9F);
                    WaveField.impulse(x, surface, z, 0.22F + 0.12F * width, amp, false);
                    if (power > 0.4F) {
                        WaveSplash.emit(x, surface, z, width, power);
                    }
                    budget--;
                    continue; // an entry is not also wake motion this tick
                }
            }

            // Short grace period after entering the water.
            if (now - st.entered < 4) {
                continue;
            }

            // Too fast to be movement: teleports and similar jumps.
            if (speed > 4.0) {
                continue;
            }

            if (other instanceof Boat boat) {
                if (speed >= 0.03) {
                    boatWake(boat, x, z, dx, dz, speed, surface, strength, now);
                }
                // A boat uses up budget even when it is too slow to leave a wake.
                budget--;
                continue;
            }

            if (speed >= 0.03) {
                float width2 = 0.2F + 0.1F * width;
                // The cap never falls below 0.35, even at strengths under 1.
                float amp = Math.min((0.1F + 0.55F * (float) speed) * 0.6F * strength,
                        0.35F * Math.max(strength, 1.0F));
                trail(x, z, dx, dz, speed, surface, width2, amp);
                budget--;
                continue;
            }

            // Standing still: an occasional ripple from living entities.
            if (other instanceof LivingEntity && (other.f_19797_ + other.m_19879_()) % 40 == 0) {
                WaveField.impulse(x, surface, z, 0.26F, 0.8F * Math.min(strength, 1.2F), false);
                budget--;
            }
        }
        Diagnostics.mark(Diagnostics.WAKE, Diagnostics.detail() ? "wake driver" : null);
    }

    /**
     * Spreads {@code perTick} over impulses spaced along the path travelled in the last tick.
     */
    private static void trail(double x, double z, double dx, double dz, double speed,
                              float surface, float radius, float perTick) {
        // Example: speed 0.5 and radius 0.33 give a spacing of 0.198 and n = 3. Each impulse then
        // carries a third of perTick, and the last one lands at the current position.
        int n = Math.max(1, (int) Math.ceil(speed / Math.max(STEP, radius * 0.6)));
        float amp = perTick / n;
        for (int k = 1; k <= n; k++) {
            double f = (double) k / n;
            WaveField.impulse(x - dx * (1.0 - f), surface, z - dz * (1.0 - f),
                    radius, amp, true);
        }
    }

    /**
     * Trails along the hull centre and both sides, plus ripples and splashes from paddle strokes.
     */
    private static void boatWake(Boat boat, double x, double z, double dx, double dz, double speed,
                                 float surface, float strength, int now) {
        // The caller only passes speeds of at least 0.03, so the division is defined. (lx, lz) is
        // the travel direction turned a quarter turn.
        double fx = dx / speed;
        double fz = dz / speed;
        double lx = -fz;
        double lz = fx;

        // Above 0.3 the ramp grows linearly, so the node amplitude grows faster than speed.
        // Example: speed 0.6 gives ramp 2 and 0.16 × 1.6 × 2 = 0.512, times strength.
        float ramp = (float) Math.max(1.0, speed / 0.3);
        float nodeAmp = 0.16F * (float) Math.min(Math.max(speed / 0.3, 0.25), 1.6)
                * strength * ramp;

        float radius = 0.33F;
        trail(x, z, dx, dz, speed, surface, radius, nodeAmp);
        // The side trails run 0.32 of the boat width to either side of the centre trail.
        double half = boat.m_20205_() * 0.32;
        trail(x + lx * half, z + lz * half, dx, dz, speed, surface, radius, nodeAmp);
        trail(x - lx * half, z - lz * half, dx, dz, speed, surface, radius, nodeAmp);

        // Paddles touch the water only during part of the stroke.
        for (int side = 0; side < 2; side++) {
            if (!boat.m_38313_(side)) {
                continue;
            }
            // Negative remainders fall below the window and are skipped.
            double angle = boat.m_38315_(side, 1.0F) % 6.283185307179586;
            if (angle < 0.19634955 || angle > 1.1780972) {
                continue;
            }
            Vec3 aim = boat.m_20252_(1.0F);
            double px = x + (side == 1 ? -aim.f_82481_ : aim.f_82481_);
            double pz = z + (side == 1 ? aim.f_82479_ : -aim.f_82479_);
            WaveField.impulse(px, surface, pz, 0.25F, 0.5F * strength, false);
            // The splash fires on every fourth tick of the clock the boat uses.
            if (now % 4 == 0) {
                WaveSplash.emit(px, surface, pz, 0.3F, 0.1F);
            }
        }
    }

    /**
     * Height of the top water surface near the entity, or NaN if none is found within a few
     * blocks.
     */
    private static float surface(ClientLevel level, Entity e) {
        // The probe starts 0.6 above the feet. For up to 3 steps it moves up while there is water
        // above the cursor and down while the cursor is out of water.
        CURSOR.m_122169_(e.m_20185_(), e.m_20186_() + 0.6, e.m_20189_());
        for (int k = 0; k < 3; k++) {
            FluidState fs = level.m_6425_(CURSOR);
            if (fs.m_205070_(FluidTags.f_13131_)) {
                // Only the top water block of the column counts.
                if (!level.m_6425_(CURSOR.m_7494_()).m_205070_(FluidTags.f_13131_)) {
                    return CURSOR.m_123342_() + fs.m_76155_(level, CURSOR);
                }
                CURSOR.m_122184_(0, 1, 0);
            } else {
                CURSOR.m_122184_(0, -1, 0);
            }
        }
        return Float.NaN;
    }

}
