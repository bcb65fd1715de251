/*
 * Runs a client-side Nether storm and dust layer from one set of static fields. Each end-of-tick
 * call to onNetherDustTick picks storm windows, eases storm, surge and cover (open) toward their
 * targets, keeps the storm sound going and spawns ember and ash motes through CaveMotes around the
 * player. The two fog handlers and the Wail sound read the same storm, open and surge values to
 * set fog distance, fog colour, volume and pitch. startStorm and stopStorm rewrite the schedule
 * directly, and leaving the Nether or losing dynamic fog resets storm and surge to zero.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeFx;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class NetherDust {
    /**
     * Mote kinds passed as the first argument to CaveMotes.emit.
     */
    static final int EMBER = 20;
    static final int ASH = 21;

    private NetherDust() {

    }

    // Per-look spawn weights for embers and ash.
    private static final float[] EMBERS = {1.0f, 1.2f, 0.9f, 0.7f, 0.45f};
    /**
     * Each table is indexed by the look value from NetherAir, so that value must stay within 0 to
     * 4.
     */
    private static final float[] ASHES = {0.6f, 0.35f, 0.8f, 0.25f, 1.5f};
    /**
     * Target RGB fog colours, one triple per look value, used by onNetherStormFogColor.
     */
    private static final float[][] STORM_FOG = {{0.64f, 0.28f, 0.09f}, {0.58f, 0.07f, 0.06f}, {0.09f, 0.26f, 0.36f}, {0.07f, 0.34f, 0.3f}, {0.46f, 0.29f, 0.22f}};

    /**
     * Motes are placed within plus or minus this many blocks of the player on x and z.
     */
    private static final int REACH = 14;

    /**
     * Shared position reused by air(); the ash branch reads block light at CURSOR right after
     * air() has set it, so that order matters.
     */
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();

    /**
     * Fractional spawn accumulators let rates below one still spawn, e.g. 0.405 per tick gives
     * 0.405, 0.81, 1.215, then one mote with 0.215 carried over.
     */
    private static float emberCarry;
    private static float ashCarry;

    /**
     * Current values are eased toward their targets once per tick rather than jumping.
     */
    private static float storm, stormTarget;
    private static float open = 1, openTarget = 1;
    private static float surge, surgeTarget;
    private static float windAngle;

    /**
     * Smoothed fog colour; tintReady stays false until the first colour event so that event snaps
     * straight to the target.
     */
    private static final float[] FOG_TINT = new float[3];
    private static boolean tintReady;
    private static long tintAt;

    /**
     * Long.MIN_VALUE marks "not scheduled": a nextStorm of MIN_VALUE makes schedule() draw a fresh
     * delay.
     */
    private static long stormEnd = Long.MIN_VALUE, nextStorm = Long.MIN_VALUE;
    private static long surgeEnd = Long.MIN_VALUE, nextSurge = Long.MIN_VALUE;

    /**
     * Counts processed ticks only to sample openness every 20 of them.
     */
    private static int ticks;

    // The looping storm sound, kept so it is only started again once it has stopped.
    private static Wail wail;

    static float storm() {
        return storm;
    }
    // The storm as it reaches the player, scaled down under cover.
    static float gust() {
        return storm * open;
    }
    static float surge() {
        return surge;
    }
    static float density() {
        // Example: storm 1, open 0.5, strength 2 gives 1.0; the result is clamped to 0 through
        // 1.4.
        return Mth.m_14036_(storm * open * (float) FxConfig.netherStormStrength, 0, 1.4f);
    }
    static float windX() {
        // windX and windZ form a unit direction from windAngle.
        return Mth.m_14089_(windAngle);
    }
    static float windZ() {
        return Mth.m_14031_(windAngle);
    }

    public static boolean stormActive() {
        // Reads the target, not the eased value, so it is true right after startStorm while the
        // storm is still building.
        return stormTarget > 0.5f;
    }

    public static void stopStorm() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        long now = Tempo.ticks();
        // Setting stormEnd to now makes schedule() set the target to 0, so the storm then fades at
        // the slow falling rate.
        stormEnd = now;
        // Hold off the next storm for a while.
        nextStorm = now + 3600L;
        stormTarget = 0;
    }

    public static void startStorm() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        long now = Tempo.ticks();
        // A forced storm has a fixed length, its first surge 160 ticks in and the next natural
        // storm 3000 ticks after it ends.
        stormEnd = now + 2400L;
        nextStorm = stormEnd + 3000L;
        nextSurge = now + 160L;
        windAngle = mc.f_91073_.f_46441_.m_188501_() * 6.2831855f;
        stormTarget = 1;
    }

    public static void onNetherDustTick(TickEvent.ClientTickEvent event) {
        // Only the END phase proceeds, so the work runs once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) {
            return;
        }

        if (!NetherAir.here(mc.f_91073_) || !DynamicFogHandler.active()) {
            Diagnostics.skip(Diagnostics.NETHER_DUST, "not in the Nether");
            surgeTarget = surge = 0;
            stormTarget = storm = 0;
            // Clearing nextStorm makes a fresh delay get drawn on returning to the Nether.
            nextStorm = Long.MIN_VALUE;
            return;
        }

        var random = mc.f_91073_.f_46441_;
        schedule(mc.f_91073_, random);

        // The storm builds slowly and lifts slower still.
        storm += (stormTarget - storm) * (stormTarget > storm ? 0.012f : 0.006f);
        // Easing alone never reaches zero; snapping here lets the fog handlers' storm checks end
        // their work.
        if (storm < 0.002f && stormTarget == 0) {
            storm = 0;
        }

        pulse(mc.f_91073_, random);

        if (++ticks % 20 == 0) {
            // With storms off the target is 0, so gust and density fade out even while storm
            // itself is non-zero.
            openTarget = BiomeFx.on(FxConfig.netherStorms, BiomeFx.NETHER_STORMS) ? openness(mc.f_91073_, mc.f_91074_) : 0;
        }
        // Ease toward the sampled openness over a couple of seconds.
        open += (openTarget - open) * 0.1f;

        // Sound runs before the dust checks so it still plays with dust disabled or the camera in
        // fluid.
        sound(mc, random);

        // Embers and ash are only spawned while the camera is in open air.
        if (!BiomeFx.on(FxConfig.netherDust, BiomeFx.NETHER_DUST) || BiomeFx.amount(FxConfig.netherDustAmount, BiomeFx.NETHER_DUST) <= 0) {
            Diagnostics.skip(Diagnostics.NETHER_DUST, "disabled");
            return;
        }
        if (CameraFluid.of(mc.f_91063_.m_109153_()) != FogType.NONE || !CaveMotes.resolve()) {
            return;
        }

        double x = mc.f_91074_.m_20185_();
        double y = mc.f_91074_.m_20188_();
        double z = mc.f_91074_.m_20189_();

        // Look value 0 to 4 selecting the spawn weights.
        int look = NetherAir.lookAt(mc.f_91073_, x, y, z);
        // A gust strips the loose dust out of the air, for as long as the blast is still in it.
        float amount = (float) BiomeFx.amount(FxConfig.netherDustAmount, BiomeFx.NETHER_DUST) * (1 - 0.8f * gust());

        int emitted = 0;
        emberCarry += EMBERS[look] * 0.9f * amount;
        while (emberCarry >= 1) {
            double ex = x + (random.m_188500_() * 2 - 1) * REACH;
            // Embers spawn within 7 blocks above or below eye height; ash below spawns 2 to 12
            // blocks above it.
            double ey = y + random.m_188500_() * 14 - 7;
            double ez = z + (random.m_188500_() * 2 - 1) * REACH;
            if (air(mc.f_91073_, ex, ey, ez)) {
                CaveMotes.emit(EMBER, ex, ey, ez, 15, 15, 5 + random.m_188501_() * 4, look + random.m_188501_());
                emitted++;
            }
            // A position that is not air still uses up its count, so solid terrain thins the motes
            // instead of causing retries.
            emberCarry--;
        }

        ashCarry += ASHES[look] * 0.35f * amount;
        while (ashCarry >= 1) {
            double ax = x + (random.m_188500_() * 2 - 1) * REACH;
            double ay = y + 2 + random.m_188500_() * 10;
            double az = z + (random.m_188500_() * 2 - 1) * REACH;
            if (air(mc.f_91073_, ax, ay, az)) {
                // Ash passes the block light of its spawn cell, at least 4, where embers pass a
                // fixed 15.
                CaveMotes.emit(ASH, ax, ay, az, Math.max(mc.f_91073_.m_45517_(LightLayer.BLOCK, CURSOR), 4), 0, 5.5f + random.m_188501_() * 2.5f, look + random.m_188501_());
                emitted++;
            }
            ashCarry--;
        }

        // The detail string is only built when detailed diagnostics are on.
        Diagnostics.mark(Diagnostics.NETHER_DUST, Diagnostics.detail() ? String.format("look %d, storm %.2f, open %.2f, surge %.2f, +%d", look, storm, open, surge, emitted) : null);
    }

    // Picks the next storm window; a higher rate shortens the gaps between storms.
    private static void schedule(ClientLevel level, net.minecraft.util.RandomSource random) {
        long now = Tempo.ticks();
        // A rate of 0 stands for storms being turned off.
        float rate = BiomeFx.on(FxConfig.netherStorms, BiomeFx.NETHER_STORMS) ? (float) BiomeFx.amount(FxConfig.netherStormRate, BiomeFx.NETHER_STORMS) : 0;
        if (rate <= 0) {
            // A storm forced by startStorm still runs to its stormEnd even with natural storms
            // off.
            stormTarget = now < stormEnd ? 1 : 0;
            nextStorm = Long.MIN_VALUE;
            return;
        }
        if (nextStorm == Long.MIN_VALUE) {
            // Example: rate 2 turns the 400 to 1199 draw into a first storm after 200 to 599
            // ticks.
            nextStorm = now + (long) ((400 + random.m_188503_(800)) / rate);
        }
        // Both checks keep a new storm from starting before the running one has ended.
        if (now >= nextStorm && now >= stormEnd) {
            // Natural storms last 1800 to 3599 ticks, and the gap after one is divided by the
            // rate.
            stormEnd = now + 1800L + random.m_188503_(1800);
            nextStorm = stormEnd + (long) ((3000 + random.m_188503_(3600)) / rate);
            nextSurge = now + 160L;
            windAngle = random.m_188501_() * 6.2831855f;
        }
        stormTarget = now < stormEnd ? 1 : 0;
    }

    // Surges are short bursts inside a running storm once it has built up.
    private static void pulse(ClientLevel level, net.minecraft.util.RandomSource random) {
        long now = Tempo.ticks();
        // Surges only start once the storm has passed 0.4, so a storm that is just building has
        // none.
        if (stormTarget > 0 && storm > 0.4f && now >= nextSurge && now >= surgeEnd) {
            // A surge lasts 50 to 119 ticks and is followed by at least 160 to 499 ticks before
            // the next.
            surgeEnd = now + 50L + random.m_188503_(70);
            nextSurge = surgeEnd + 160L + random.m_188503_(340);
        }
        surgeTarget = stormTarget > 0 && now < surgeEnd ? 1 : 0;
        // Surges rise fast at 12% of the gap per tick and fall at 4%.
        surge += (surgeTarget - surge) * (surgeTarget > surge ? 0.12f : 0.04f);
        if (surge < 0.002f && surgeTarget == 0) {
            surge = 0;
        }
    }

    private static boolean air(ClientLevel level, double x, double y, double z) {
        CURSOR.m_122169_(x, y, z);
        // Positions in unloaded chunks count as not air.
        return level.m_46749_(CURSOR) && level.m_8055_(CURSOR).m_60795_();
    }

    // Share of a ring of samples around the player that is open air, plus a check overhead.
    private static float openness(ClientLevel level, net.minecraft.client.player.LocalPlayer player) {
        int clear = 0;
        double x = player.m_20185_(), y = player.m_20188_(), z = player.m_20189_();
        for (int i = 0; i < 8; i++) {
            float a = i * 6.2831855f / 8;
            // Eight points on a radius-9 ring, alternating 2 above and 1 below eye height.
            if (air(level, x + Mth.m_14089_(a) * 9.0, y + (i % 2 == 0 ? 2 : -1), z + Mth.m_14031_(a) * 9.0)) {
                clear++;
            }
        }
        // Open air overhead counts double.
        if (air(level, x, y + 8, z)) {
            clear += 2;
        }
        // Example: 4 clear ring points plus open sky gives 6/8 = 0.75; a fully enclosed spot is
        // floored at 0.15, and 10/8 is capped at 1.
        return Mth.m_14036_(clear / 8f, 0.15f, 1);
    }

    private static void sound(Minecraft mc, net.minecraft.util.RandomSource random) {
        // Even under full cover a third of the storm remains audible.
        float audible = storm * (0.35f + 0.65f * open);

        // A steady looping voice for the storm, started again if it has stopped.
        if (audible > 0.02f && (wail == null || !mc.m_91106_().m_120403_(wail))) {
            wail = new Wail();
            mc.m_91106_().m_120367_(wail);
        }

        // Occasional one-off bursts scattered around the player.
        if (audible > 0.15f && random.m_188501_() < 0.25f * audible) {
            var player = mc.f_91074_;
            double sx = player.m_20185_() + random.m_188583_() * 4;
            double sz = player.m_20189_() + random.m_188583_() * 4;
            // Each burst is placed with a Gaussian spread of a few blocks around the player.
            mc.m_91106_().m_120367_(new SimpleSoundInstance(SoundEvents.f_11936_, SoundSource.WEATHER, 0.6f * audible, 0.8f + random.m_188501_() * 0.5f, random, sx, player.m_20188_() + random.m_188583_(), sz));
        }
    }

    // Runs late and also sees cancelled events, so it has the last word on the terrain fog.
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void onNetherStormFog(ViewportEvent.RenderFog event) {
        if (storm <= 0.001f || event.getMode() != FogRenderer.FogMode.FOG_TERRAIN) {
            return;
        }
        if (!FxConfig.netherStorms && !BiomeFx.on(false, BiomeFx.NETHER_STORMS)) {
            return;
        }

        // Pull the fog in toward the storm's distance as it thickens.
        float thick = Mth.m_14036_(storm * open, 0, 1);
        // Example: strength 1 gives 38, a full surge shortens it to 28.5; strengths below 0.3 are
        // treated as 0.3.
        float nearAt = 38f / (float) Math.max(FxConfig.netherStormStrength, 0.3) * (1 - 0.25f * surge);

        // Near is pulled toward 3 and far toward max(nearAt, 14), never past the current far
        // distance, both by thickness.
        event.setNearPlaneDistance(Mth.m_14179_(thick, event.getNearPlaneDistance(), 3));
        event.setFarPlaneDistance(Mth.m_14179_(thick, event.getFarPlaneDistance(), Math.min(event.getFarPlaneDistance(), Math.max(nearAt, 14))));
        // Forge applies the changed fog distances only when this event is cancelled.
        event.setCanceled(true);
    }

    // Tints the fog toward the colour of the area being looked at.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onNetherStormFogColor(ViewportEvent.ComputeFogColor event) {
        if (storm <= 0.001f) {
            return;
        }
        if (!FxConfig.netherStorms && !BiomeFx.on(false, BiomeFx.NETHER_STORMS)) {
            return;
        }

        float[] goal = STORM_FOG[NetherAir.look()];

        // Time-based exponential approach, so the blend speed does not depend on frame rate.
        long now = Util.m_137569_();
        // Elapsed time is read as nanoseconds and capped at 0.25 s so a stall doesn't jump the
        // colour.
        float dt = tintReady ? Math.min((now - tintAt) / 1E09f, 0.25f) : 0;
        // Example: a 0.016 s frame gives k ≈ 0.014; the first event uses k = 1 and snaps to the
        // target.
        float k = tintReady ? 1 - (float) Math.exp(-dt * 0.9f) : 1;
        tintAt = now;
        tintReady = true;

        // Look 0 gets a slow, shifting pull toward red.
        float portalish = NetherAir.look() == 0 ? 0.4f * (0.5f + 0.5f * Mth.m_14031_(Tempo.millis() / 9000f)) : 0;

        for (int i = 0; i < 3; i++) {
            // Each channel is blended toward a fixed red of 0.55, 0.14, 0.06 by the portalish
            // amount.
            float target = i == 0 ? Mth.m_14179_(portalish, goal[0], 0.55f) : i == 1 ? Mth.m_14179_(portalish, goal[1], 0.14f) : Mth.m_14179_(portalish, goal[2], 0.06f);
            FOG_TINT[i] += (target - FOG_TINT[i]) * k;
        }

        // The storm never fully replaces the base fog colour; the mix tops out at 0.92.
        float mix = Mth.m_14036_(0.92f * storm * open, 0, 1);
        event.setRed(Mth.m_14179_(mix, event.getRed(), FOG_TINT[0]));
        event.setGreen(Mth.m_14179_(mix, event.getGreen(), FOG_TINT[1]));
        event.setBlue(Mth.m_14179_(mix, event.getBlue(), FOG_TINT[2]));
    }

    /**
     * Looping storm voice whose volume and pitch follow the live storm values.
     */
    private static final class Wail extends AbstractTickableSoundInstance {
        Wail() {
            super(SoundEvents.f_11886_, SoundSource.WEATHER, SoundInstance.m_235150_());
            // Loops with no delay and starts almost silent; tick raises it to the real volume.
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119573_ = 0.01f;
            this.f_119574_ = 0.55f;
            // No falloff: it's the place, not a source standing somewhere.
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
        }

        @Override
        public void m_7788_() {
            // Same loudness formula as sound(); below 0.01 the loop stops itself so sound() can
            // start a fresh one later.
            float g = storm * (0.35f + 0.65f * open);
            if (g <= 0.01f) {
                m_119609_();
                return;
            }
            // Example: g 1 with a full surge gives 1.235, clamped to 1.
            f_119573_ = Math.max(0.01f, Math.min(1, 0.95f * g * (1 + 0.3f * surge)));
            f_119574_ = 0.5f + 0.2f * g + 0.08f * surge;
        }
    }
}
