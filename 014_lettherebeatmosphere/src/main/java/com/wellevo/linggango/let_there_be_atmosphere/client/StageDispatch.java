package com.wellevo.linggango.let_there_be_atmosphere.client;

import com.wellevo.linggango.let_there_be_atmosphere.client.fx.AirMist;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.AmbientParticles;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.AuroraRenderer;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.BatSwarm;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Birds;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Bubbles;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Butterflies;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.CaveDrips;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.CaveDust;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.CaveMotes;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.ColorGrade;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.CometRenderer;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.DeepDark;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.DeepWater;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.EndAir;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.EndDust;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.EndSky;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Fireflies;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FishJumps;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.FxConfig;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.GrassBlades;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Haze;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.HazeBandRenderer;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.IndoorSunbeams;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.LavaLife;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.LavaSurface;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Lightning;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.LensDrops;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Litter;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Mist;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.NetherAir;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.NetherDust;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.NetherFx;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.NetherPortalFx;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.NetherStorm;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.PortalGlow;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Puddles;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Puffs;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Rainbow;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Ripples;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.SceneDepth;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.ScreenFrost;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Silt;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.SkyGlow;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.SkyHeights;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.StarSky;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.StormRain;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.StormSky;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.SunPass;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.ToonOutlines;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.TorchFlicker;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Tumbleweeds;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.ViewCapture;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.Wake;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WaterEdge;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WaterReflections;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WaterShine;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WaterfallFoam;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WaveSplash;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WeatherStorms;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WetPlayer;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WindBits;
import com.wellevo.linggango.let_there_be_atmosphere.client.fx.WindLife;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The single owner of {@link RenderLevelStageEvent} — a few Forge subscribers by priority, each calling every feature's
 * handler for a stage in a fixed order. Client ticks follow the same shape: one {@link #onClientTick ClientTickEvent}
 * subscriber calling every feature's tick helper in order.
 */
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class StageDispatch {

    private StageDispatch() {
    }

    /**
     * HIGHEST: flushes the sky heights after the sky, captures the view and the End air after weather, and runs the
     * water reflection pass after translucent blocks.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onStageHighest(final RenderLevelStageEvent event) {
        // Forge runs HIGHEST handlers before NORMAL ones for the same event. That puts each step
        // here ahead of the same stage's features in dispatch.
        final RenderLevelStageEvent.Stage stage = event.getStage();
        if (stage == RenderLevelStageEvent.Stage.AFTER_SKY) {
            // Flushed before any AFTER_SKY feature in dispatch draws.
            SkyHeights.flush();
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            // The view and End air are captured before the AFTER_WEATHER features in dispatch run.
            // The view stays held until onStageLowest releases it at AFTER_LEVEL.
            ViewCapture.onRenderViewCaptureStage(event);
            EndAir.onRenderEndAirCapture(event);
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            // The reflection water pass runs ahead of the splashes, foam, edges and ripples that
            // dispatch calls at this stage.
            WaterReflections.onRenderReflectionWaterStage(event);
        }
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onStage(final RenderLevelStageEvent event) {
        final RenderLevelStageEvent.Stage stage = event.getStage();
        // The capture probes bracket the dispatched work of the sky, cutout, translucent and weather stages.
        final boolean probed = stage == RenderLevelStageEvent.Stage.AFTER_SKY
                || stage == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS
                || stage == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || stage == RenderLevelStageEvent.Stage.AFTER_WEATHER;
        // Only dispatch's own work falls between the probes; the HIGHEST, LOW and LOWEST handlers
        // of the same stage run outside them. Both calls pass the same stage label.
        if (probed) CaptureHook.probeBegin(stage.toString());
        dispatch(event, stage);
        if (probed) CaptureHook.probeEnd(stage.toString());
    }

    /**
     * Calls each feature's handler for one stage, in the listed order. A stage not listed here
     * gets no NORMAL-priority work.
     */
    private static void dispatch(final RenderLevelStageEvent event, final RenderLevelStageEvent.Stage stage) {
        if (stage == RenderLevelStageEvent.Stage.AFTER_SKY) {
            Lightning.onRenderLightningStage(event);
            EndSky.onRenderEndSkyStage(event);
            AuroraRenderer.onRenderSkyStage(event);
            CometRenderer.onRenderSkyStage(event);
            // CaptureHook runs last in AFTER_SKY, after the sky features and still inside the
            // probe bracket.
            CaptureHook.onCaptureHookStage(event);
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            SkyGlow.onRenderSkyStage(event);
            StarSky.onRenderStarSkyStage(event);
            HazeBandRenderer.onRenderSkyStage(event);
            Tumbleweeds.onRenderTumbleweedsStage(event);
            StormSky.onRenderStormSkyStage(event);
            NetherAir.onRenderLavaSurfaceStage(event);
            Litter.onRenderLitterStage(event);
            GrassBlades.onRenderGrassBladeStage(event);
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            WaveSplash.onRenderSplashStage(event);
            WaterfallFoam.onRenderWaterfallFoamStage(event);
            WaterEdge.onRenderWaterEdgeStage(event);
            Ripples.onRenderRipplesStage(event);
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            WindBits.onWindBitsStage(event);
            NetherPortalFx.onRenderNetherPortalStage(event);
            CaveMotes.onRenderCaveMoteStage(event);
            Butterflies.onRenderButterflyStage(event);
            AirMist.onRenderAirMistStage(event);
            Puffs.onRenderPuffsStage(event);
            FishJumps.onRenderFishJumpsStage(event);
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            WeatherStorms.onRenderWeatherStormsStage(event);
            StormRain.onRenderStormRainStage(event);
            NetherStorm.onRenderNetherStormStage(event);
            NetherFx.onRenderNetherFxStage(event);
            Birds.onRenderBirdStage(event);
            BatSwarm.onRenderBatSwarmStage(event);
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            ToonOutlines.onRenderToonOutlinesStage(event);
            SunPass.onRenderSunPassStage(event);
            IndoorSunbeams.onRenderIndoorSunbeamsStage(event);
            // Runs before the LOW fog passes and before the LOWEST view release of the same stage.
            WaterReflections.onRenderReflectionStage(event);
        }
    }

    /**
     * LOW: the atmospheric fog passes after the world — NetherAir for the Nether, EndAir for the End.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onStageLow(final RenderLevelStageEvent event) {
        final RenderLevelStageEvent.Stage stage = event.getStage();
        if (stage == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            // At LOW, the fog passes follow every NORMAL AFTER_LEVEL handler. They still come
            // before the LOWEST view release and scene-depth frame pass.
            NetherAir.onRenderNetherAirStage(event);
            EndAir.onRenderEndAirStage(event);
        }
    }

    /**
     * LOWEST: runs after the other handlers of each stage — terrain and entity completion hooks, the rainbow, and the
     * end-of-frame view release and scene depth pass.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onStageLowest(final RenderLevelStageEvent event) {
        final RenderLevelStageEvent.Stage stage = event.getStage();
        if (stage == RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS) {
            ToonOutlines.onTerrainDone(event);
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            SceneDepth.onEntitiesDoneStage(event);
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) {
            // Rainbow and the terrain depth step run after every higher-priority
            // AFTER_CUTOUT_BLOCKS handler, including the sky features in dispatch.
            Rainbow.onRenderRainbowStage(event);
            SceneDepth.onTerrainDoneStage(event);
        } else if (stage == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            // The finished frame is graded and gets the lens drops before the view is released.
            ColorGrade.apply();
            LensDrops.apply();
            // Released only here, last in the frame, so every higher-priority AFTER_LEVEL handler
            // can still use the view captured at AFTER_WEATHER.
            ViewCapture.onRenderViewReleaseStage(event);
            SceneDepth.onFrameDoneStage(event);
        }
    }

    /**
     * The list order is the call order, whether the list runs at once or is spread across render
     * frames.
     */
    private static final List<Consumer<TickEvent.ClientTickEvent>> FX_TICKS = List.of(
            // Ticked only on Tempo-due ticks, in this order.
            WindLife::onWindLifeTick,
            WeatherStorms::onWeatherStormsTick,
            WaterfallFoam::onWaterfallFoamTick,
            WaterShine::onWaterShineTick,
            WaterEdge::onWaterEdgeTick,
            Tumbleweeds::onTumbleweedsTick,
            StormSky::onStormSkyTick,
            Silt::onSiltTick,
            Ripples::onRipplesTick,
            Rainbow::onClientTick,
            PortalGlow::onPortalGlowTick,
            NetherPortalFx::onNetherPortalTick,
            NetherFx::onNetherFxTick,
            NetherDust::onNetherDustTick,
            NetherAir::onNetherAirTick,
            Mist::onMistTick,
            LavaSurface::onLavaSurfaceTick,
            LavaLife::onLavaLifeTick,
            Haze::onHazeTick,
            GrassBlades::onGrassBladeTick,
            Fireflies::onFireflyTick,
            EndDust::onEndDustTick,
            DeepDark::onDeepDarkTick,
            CometRenderer::onClientTick,
            CaveDust::onCaveDustTick,
            Butterflies::onButterflyTick,
            Bubbles::onBubblesTick,
            Birds::onBirdTick,
            AuroraRenderer::onClientTick,
            AmbientParticles::onClientTick,
            AirMist::onAirMistTick,
            FishJumps::onFishJumpsTick,
            BatSwarm::onBatSwarmTick,
            TorchFlicker::onTorchFlickerTick,
            CaveDrips::onCaveDripsTick,
            IndoorSunbeams::onIndoorSunbeamsTick);

    /**
     * Helpers ticked on every real client tick, in this order, regardless of {@link Tempo#due()}.
     */
    private static final List<Consumer<TickEvent.ClientTickEvent>> REAL_TICKS = List.of(
            DeepWater::onDeepWaterTick,
            WetPlayer::onWetPlayerTick,
            ScreenFrost::onScreenFrostTick,
            Puffs::onPuffsTick,
            Wake::onWakeTick,
            Puddles::onPuddleTick,
            Litter::onLitterTick);

    /**
     * The spread-out tick pass: one tick's worth of {@link #FX_TICKS}, parked here between client ticks and worked
     * through under a per-render-frame time budget (see {@link StageDispatch#onRenderTick}). Whatever remains is finished
     * at the start of the next client tick, so the ticks stay in order.
     */
    private static final long FX_TICK_BUDGET_NANOS = 150_000L; // 0.15 ms per render frame
    /**
     * pendingTick is the event the deferred helpers receive, and it is null once they finish.
     * pendingIndex equal to FX_TICKS.size() means nothing is pending, so the class starts idle.
     */
    private static TickEvent.ClientTickEvent pendingTick;
    private static int pendingIndex = FX_TICKS.size();

    /**
     * Every feature's tick runs from this one {@link TickEvent.ClientTickEvent} subscriber: Tempo advances on the START
     * phase while not paused, then dynamic fog, the leftover deferred FX ticks, the {@link #REAL_TICKS}, and — when Tempo
     * is due — the {@link #FX_TICKS}, deferred to render frames on the END phase if {@link FxConfig#spreadFxTicks} is set.
     */
    @SubscribeEvent
    public static void onClientTick(final TickEvent.ClientTickEvent event) {
        // This subscriber fires on both START and END, but Tempo advances only on START, so the
        // END half of a tick sees the same due(). Whenever advance is skipped, due() keeps its
        // last value.
        if (event.phase == TickEvent.Phase.START && !Minecraft.m_91087_().m_91104_()) Tempo.advance();

        DynamicFogHandler.onClientTick(event);

        // Finish a previous tick's deferred work before this tick can queue a new one.
        runPendingFxTicks(Long.MAX_VALUE);

        // REAL_TICKS run on both phases and are never deferred.
        for (final Consumer<TickEvent.ClientTickEvent> tick : REAL_TICKS) tick.accept(event);

        // With spreading off, a due tick runs FX_TICKS at once on both START and END. With
        // spreading on, START still runs them at once and only the END run is parked for render
        // frames.
        if (Tempo.due()) if (event.phase == TickEvent.Phase.END && FxConfig.spreadFxTicks) {
            // The runPendingFxTicks call above has already emptied any earlier pending run, so
            // replacing it here drops no helper.
            pendingTick = event;
            pendingIndex = 0;
        } else for (final Consumer<TickEvent.ClientTickEvent> tick : FX_TICKS) tick.accept(event);

        // CaptureHook ticks last, after any FX helpers that ran directly.
        CaptureHook.onCaptureHookTick(event);
    }

    /**
     * At the start of each render frame, works through the deferred FX ticks up to the budget.
     */
    @SubscribeEvent
    public static void onRenderTick(final TickEvent.RenderTickEvent event) {
        // At 60 frames and 20 ticks a second there are about three frames per tick. That allows
        // roughly 0.45 ms of deferred work before the next client tick finishes the rest
        // unbudgeted.
        if (event.phase == TickEvent.Phase.START) runPendingFxTicks(FX_TICK_BUDGET_NANOS);
    }

    /**
     * Works through the deferred FX ticks until the list ends or the time budget runs out. The budget is checked after
     * each helper, so at least one runs and a helper is never split. Clears the pending event on finishing.
     */
    private static void runPendingFxTicks(final long budgetNanos) {
        // Idle: returns without reading the clock.
        if (pendingIndex >= FX_TICKS.size()) return;
        final long start = System.nanoTime();
        final TickEvent.ClientTickEvent event = pendingTick;
        // The do-while means one helper always runs, even with a tiny budget. With Long.MAX_VALUE
        // the elapsed-time test never fails, so the whole remainder runs.
        do FX_TICKS.get(pendingIndex++).accept(event);
        while (pendingIndex < FX_TICKS.size() && System.nanoTime() - start < budgetNanos);
        // pendingIndex stays at FX_TICKS.size(), which marks the idle state for later calls.
        if (pendingIndex >= FX_TICKS.size()) pendingTick = null;
    }
}
