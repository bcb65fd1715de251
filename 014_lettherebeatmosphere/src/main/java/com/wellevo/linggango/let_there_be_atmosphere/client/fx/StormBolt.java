/*
 * Draws lightning bolts as glowing, camera-facing ribbons in place of the vanilla renderer
 * whenever storm bolts are enabled and the dynamic fog is active. Otherwise it hands off to a
 * wrapped vanilla renderer. The main render method rebuilds the trunk path and its forks from the
 * bolt's seed into static scratch arrays. It then passes each point chain to chain, which aims
 * every segment at the eye and emits three layered ribbons through a custom render type that
 * widens the fog range while it draws. A nested mod-bus subscriber registers the renderer for the
 * lightning bolt entity type.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LightningBoltRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Replaces vanilla's lightning bolt with a jagged path rebuilt from the bolt's seed, traced as
 * camera-facing ribbons: wide soft glow, brighter core and a white seam, plus a few side forks.
 * <p>
 * Falls back to vanilla's renderer unless storm bolts are enabled and the dynamic fog is active.
 */
@OnlyIn(Dist.CLIENT)
public final class StormBolt extends EntityRenderer<LightningBolt> {
    /**
     * The trunk has 18 segments, so PATH holds 19 x,y,z triples. FORK's 30 floats fit the longest
     * fork: length 8 gives 9 points, or 27 floats.
     */
    private static final int SEGMENTS = 18;
    private static final float HEIGHT = 150.0F;
    private static final float[] PATH = new float[(SEGMENTS + 1) * 3];
    private static final float[] FORK = new float[30];
    /**
     * These are scratch vectors shared across calls. The render method must set VIEW before chain
     * runs, and chain must set SIDE before each ribbon call.
     */
    private static final Vector3f SIDE = new Vector3f();
    private static final Vector3f VIEW = new Vector3f();

    /** Vanilla renderer, used while the replacement is off */
    private final LightningBoltRenderer vanilla;

    private StormBolt(EntityRendererProvider.Context context) {
        super(context);
        vanilla = new LightningBoltRenderer(context);
    }

    @Override
    public void m_7392_(LightningBolt bolt, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        // This is the same gate as the culling check below, so both fall back together.
        if (!FxConfig.stormBolts || !DynamicFogHandler.active()) {
            vanilla.m_7392_(bolt, yaw, partialTick, poseStack, buffers, packedLight);

            return;
        }

        Diagnostics.once("bright bolts replaced a vanilla lightning bolt");

        // Seeding with the bolt's seed field repeats the same shape every frame. All trunk draws
        // happen before any fork draws, so reordering them changes every bolt's shape.
        RandomSource random = RandomSource.m_216335_(bolt.f_20859_);
        float x = 0.0F;
        float z = 0.0F;

        for (int i = 0; i <= SEGMENTS; i++) {
            float t = i / (float) SEGMENTS;

            PATH[i * 3] = x;
            // Height rises from 0 at t=0 to 150 at t=1, steeper near the top. For example, t=0.5
            // gives 13.125 + 48.75 = 61.875.
            PATH[i * 3 + 1] = t * t * HEIGHT * 0.35F + t * HEIGHT * 0.65F;
            PATH[i * 3 + 2] = z;

            // Sideways jitter grows upward, from ±1.2 at the base to ±4.6 at the top. The offset
            // is applied after storing, so the first point sits at the origin.
            float step = 1.2F + 3.4F * t;
            x += (random.m_188501_() - 0.5F) * 2.0F * step;
            z += (random.m_188501_() - 0.5F) * 2.0F * step;
        }

        Vec3 eye = this.f_114476_.f_114358_.m_90583_();
        Vec3 position = bolt.m_20318_(partialTick);
        VIEW.set((float) (eye.f_82479_ - position.f_82479_), (float) (eye.f_82480_ - position.f_82480_),
                (float) (eye.f_82481_ - position.f_82481_));

        // At 140 blocks, grow is 2, doubling every ribbon width. Pulse is 0.45 with no flash, and
        // a flash of 1 gives 1.35, which is clamped to 1.3.
        float distance = VIEW.length();

        // beyond 70 blocks the ribbons widen with distance
        float grow = Math.max(1.0F, distance / 70.0F);

        // brightness follows the current lightning flash
        float pulse = Mth.m_14036_(0.45F + Lightning.flashOrZero() * 0.9F, 0.45F, 1.3F);

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer out = buffers.m_6299_(Glow.BOLT);

        chain(out, matrix, PATH, SEGMENTS + 1, grow, pulse);

        // a few side branches from the trunk, rebuilt from the seed like the rest
        int forks = 2 + random.m_188503_(3);

        for (int f = 0; f < forks; f++) {
            // Forks start between trunk points 4 and 15, never at the base or tip. Their lengths
            // of 3 to 8 steps give 4 to 9 points.
            int from = 4 + random.m_188503_(SEGMENTS - 6);
            int length = 3 + random.m_188503_(6);

            float fx = PATH[from * 3];
            float fy = PATH[from * 3 + 1];
            float fz = PATH[from * 3 + 2];

            // random horizontal heading; each step also drops downward
            float angle = random.m_188501_() * 6.2831855F;
            float dx = Mth.m_14089_(angle);
            float dz = Mth.m_14031_(angle);

            // Each point is stored before stepping, so a fork's first point lies on the trunk.
            // Each step then drops 3 to 8 blocks.
            for (int i = 0; i <= length; i++) {
                FORK[i * 3] = fx;
                FORK[i * 3 + 1] = fy;
                FORK[i * 3 + 2] = fz;

                fx += dx * (2.5F + random.m_188501_() * 3.0F) + (random.m_188501_() - 0.5F) * 3.0F;
                fy -= 3.0F + random.m_188501_() * 5.0F;
                fz += dz * (2.5F + random.m_188501_() * 3.0F) + (random.m_188501_() - 0.5F) * 3.0F;
            }

            // Forks are drawn at 60% of the trunk's width and 75% of its brightness.
            chain(out, matrix, FORK, length + 1, grow * 0.6F, pulse * 0.75F);
        }
    }

    /**
     * Draws one chain of points as connected ribbons, three concentric widths deep.
     */
    private static void chain(VertexConsumer out, Matrix4f matrix, float[] points, int count,
                              float grow, float pulse) {
        // A chain of count points gives count-1 segments, so a count below 2 draws nothing.
        for (int i = 0; i + 1 < count; i++) {
            float ax = points[i * 3];
            float ay = points[i * 3 + 1];
            float az = points[i * 3 + 2];
            float bx = points[i * 3 + 3];
            float by = points[i * 3 + 4];
            float bz = points[i * 3 + 5];

            // camera-facing: cross the segment with the view to aim the ribbon at the eye
            SIDE.set(bx - ax, by - ay, bz - az).cross(VIEW.x - ax, VIEW.y - ay, VIEW.z - az);

            // The cross product vanishes when a segment points straight at the eye, and
            // normalizing it would fail, so that segment is skipped.
            if (SIDE.lengthSquared() < 1.0E-6F) {
                continue;
            }

            SIDE.normalize();

            // The passes run from widest to narrowest: a bluish glow at 2.4, a paler core at 0.8
            // and a white seam at 0.28, each times grow. Their alpha rises from 0.32 to 0.7 to the
            // full pulse.
            ribbon(out, matrix, ax, ay, az, bx, by, bz, 2.4F * grow, 0.42F, 0.50F, 1.0F, 0.32F * pulse);
            ribbon(out, matrix, ax, ay, az, bx, by, bz, 0.8F * grow, 0.72F, 0.80F, 1.0F, 0.7F * pulse);
            ribbon(out, matrix, ax, ay, az, bx, by, bz, 0.28F * grow, 1.0F, 1.0F, 1.0F, pulse);
        }
    }

    private static void ribbon(VertexConsumer out, Matrix4f matrix, float ax, float ay, float az,
                               float bx, float by, float bz, float width, float r, float g, float b, float alpha) {
        // SIDE is already unit length, so each offset reaches half the width on either side of the
        // centre line.
        float sx = SIDE.x * width * 0.5F;
        float sy = SIDE.y * width * 0.5F;
        float sz = SIDE.z * width * 0.5F;

        // Pulse can reach 1.3, so the seam's alpha is capped at 1 here.
        float core = Math.min(alpha, 1.0F);

        // soft edge -> bright center -> soft edge
        out.m_252986_(matrix, ax - sx, ay - sy, az - sz).m_85950_(r, g, b, 0.0F).m_5752_();
        out.m_252986_(matrix, ax, ay, az).m_85950_(r, g, b, core).m_5752_();
        out.m_252986_(matrix, bx, by, bz).m_85950_(r, g, b, core).m_5752_();
        out.m_252986_(matrix, bx - sx, by - sy, bz - sz).m_85950_(r, g, b, 0.0F).m_5752_();
        // The second quad mirrors the first on the positive side. Each quad fades from core alpha
        // on the segment to zero at its outer edge.
        out.m_252986_(matrix, ax, ay, az).m_85950_(r, g, b, core).m_5752_();
        out.m_252986_(matrix, ax + sx, ay + sy, az + sz).m_85950_(r, g, b, 0.0F).m_5752_();
        out.m_252986_(matrix, bx + sx, by + sy, bz + sz).m_85950_(r, g, b, 0.0F).m_5752_();
        out.m_252986_(matrix, bx, by, bz).m_85950_(r, g, b, core).m_5752_();
    }

    @Override
    public boolean m_5523_(LightningBolt bolt, Frustum frustum, double x, double y, double z) {
        // When the replacement is off, culling falls back to the default check.
        if (!FxConfig.stormBolts || !DynamicFogHandler.active()) {
            return super.m_5523_(bolt, frustum, x, y, z);
        }

        double dx = bolt.m_20185_() - x;
        double dz = bolt.m_20189_() - z;

        // A bolt is drawn only within 256 blocks horizontally of the passed x and z. For example,
        // dx=200 and dz=150 give 250 and pass. The box tested against the frustum spans 24 blocks
        // on each side and 150 upward.
        return dx * dx + dz * dz < 256.0 * 256.0 && frustum.m_113029_(new AABB(
                bolt.m_20185_() - 24.0, bolt.m_20186_(), bolt.m_20189_() - 24.0,
                bolt.m_20185_() + 24.0, bolt.m_20186_() + HEIGHT, bolt.m_20189_() + 24.0));
    }

    @Override
    public ResourceLocation m_5478_(LightningBolt bolt) {
        // The ribbons emit only positions and colours, so this texture is never sampled by them.
        return TextureAtlas.f_118259_;
    }

    /**
     * Glow render type for the bolt. Fog start and end are scaled up fourfold while it draws, so
     * distant bolts are not fogged away.
     */
    private abstract static class Glow extends RenderType {
        /**
         * FOG keeps the fog range saved during setup so that the clear step can restore it. Setup
         * and clear must run as a pair, or the scaled fog would leak into later draws.
         */
        private static final float[] FOG = new float[2];

        /**
         * This is a quad-mode type with a 256-size buffer, sorted on upload, whose state shards
         * come from RenderType's inherited fields.
         */
        static final RenderType BOLT = m_173215_(
                "let_there_be_atmosphere_bolt", DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 256, false, true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_173091_)
                        .m_110687_(f_110115_)
                        .m_110685_(f_110136_)
                        .m_110675_(f_110127_)
                        .m_110683_(new RenderStateShard.TexturingStateShard("let_there_be_atmosphere_bolt_fog", () -> {
                            // For example, a fog start of 32 and end of 64 become 128 and 256
                            // while the bolt draws.
                            FOG[0] = RenderSystem.getShaderFogStart();
                            FOG[1] = RenderSystem.getShaderFogEnd();

                            RenderSystem.setShaderFogStart(FOG[0] * 4.0F);
                            RenderSystem.setShaderFogEnd(FOG[1] * 4.0F);
                        }, () -> {
                            RenderSystem.setShaderFogStart(FOG[0]);
                            RenderSystem.setShaderFogEnd(FOG[1]);
                        }))
                        .m_110691_(false));

        private Glow() {
            super("", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
                    0, false, false, () -> {}, () -> {});
        }
    }

    @Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class StormBoltRenderers {
        private StormBoltRenderers() {}

        @SubscribeEvent
        public static void onRegisterStormBoltRenderers(final EntityRenderersEvent.RegisterRenderers event) {
            // Each lightning bolt entity renderer is built through the private constructor, which
            // also creates the vanilla fallback.
            event.registerEntityRenderer(EntityType.f_20465_, StormBolt::new);
        }
    }
}
