/*
 * Keeps a fixed table of 512 effect slots, the first 32 for Nether rays and the rest a ring of
 * lava particles, and draws them all on the GPU with one shader program. The lava, burst, capture
 * and tick paths all end in emit, which writes a slot's anchor-relative position and birth time
 * into ROW_A and its kind, seed, size and life into ROW_B, then raises the dirty flag. Each frame
 * at the after-weather stage, the render handler uploads both rows into a 512×2 float texture when
 * dirty, builds a camera matrix relative to the same anchor, and issues one draw for rays and one
 * for lava. Emit keeps stored positions and times small by re-anchoring space and rebasing time.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere.BiomeFx;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.util.Arrays;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/** Nether rays and lava particles drawn by one shader program, their state uploaded as a two-row float texture. */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class NetherFx {

    private NetherFx() {
    }

    /**
     * Kind codes, stored as floats in the first component of a ROW_B texel.
     */
    private static final int RAY = 0;
    private static final int CROWN = 1;
    private static final int FRAG = 2;
    private static final int RING = 3;
    private static final int ORB = 4;
    private static final int WISP = 5;

    /**
     * Slots 0 to 31 belong to rays and slots 32 to 511 to every other kind, so a lava burst can
     * never overwrite a ray.
     */
    private static final int SLOTS = 512;
    private static final int RAY_SLOTS = 32;
    /** Seconds after which birth times are shifted back to keep float precision. */
    private static final float REBASE = 1800f;
    /**
     * Any emit farther than this many blocks from the anchor on one axis moves the anchor there,
     * which keeps the stored offsets within float range.
     */
    private static final double REACH = 2048d;

    private static final ResourceLocation LAVA = new ResourceLocation("let_there_be_atmosphere", "textures/fx/lava_fx.png");
    private static final ResourceLocation RAYS = new ResourceLocation("let_there_be_atmosphere", "textures/fx/nether_rays.png");

    /**
     * One RGBA texel per slot. ROW_A holds x, y, z offsets from the anchor and the birth time, and
     * ROW_B holds kind, seed, size and life. Both become texture rows 0 and 1 in upload.
     */
    private static final float[] ROW_A = new float[SLOTS * 4];
    private static final float[] ROW_B = new float[SLOTS * 4];
    /**
     * Staging buffers and a matrix reused by every upload and frame.
     */
    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(SLOTS * 4);
    private static final Matrix4f MATRIX = new Matrix4f();
    private static final FloatBuffer MATRIX_UPLOAD = BufferUtils.createFloatBuffer(16);

    /**
     * Time origin for now(). Emit moves it forward during a rebase.
     */
    private static double base = Tempo.seconds();
    /**
     * Next slot to write in each ring. The particle ring starts after the ray slots.
     */
    private static int rayHead, partHead = RAY_SLOTS;
    private static boolean anchored, dirty, rayInit;
    private static double anchorX, anchorY, anchorZ;
    private static float lastBirth = -100f;
    /**
     * rayDelay counts client ticks until the next ray. data is the GL texture name, and 0 means it
     * has not been created yet.
     */
    private static int rayDelay, data;

    private static float now() {
        return (float) (Tempo.seconds() - base);
    }

    /** Writes one particle into the ring, re-anchoring the frame when it scrolls out of reach. */
    private static void emit(int kind, double px, double y, double pz, float seed, float life, float size, float age) {
        // On the first emit, or when the point leaves REACH, the anchor is snapped to the floored
        // position. ROW_B is zeroed and rayInit is cleared so the next tick reseeds a fresh set of
        // rays.
        if (!anchored || Math.abs(px - anchorX) > REACH || Math.abs(pz - anchorZ) > REACH || Math.abs(y - anchorY) > REACH) {
            Arrays.fill(ROW_B, 0f);
            anchorX = Math.floor(px);
            anchorY = Math.floor(y);
            anchorZ = Math.floor(pz);
            anchored = true;
            rayInit = false;
            dirty = true;
        }
        float now = now();
        // Rebase: birth times and lastBirth are shifted by the current time and base is reset, so
        // ages are kept while now restarts near zero. For example, at now 1800.5 a birth at 1790
        // becomes -10.5, still 10.5 seconds old.
        if (now > REBASE) {
            for (int i = 0; i < SLOTS; i++) {
                ROW_A[i * 4 + 3] -= now;
            }
            lastBirth -= now;
            base = Tempo.seconds();
            now = now();
        }
        int slot;
        if (kind == RAY) {
            slot = rayHead;
            rayHead = (rayHead + 1) % RAY_SLOTS;
        } else {
            slot = partHead;
            // Wraps from 511 back to 32 rather than to 0.
            partHead = partHead + 1 >= SLOTS ? RAY_SLOTS : partHead + 1;
        }
        int o = slot * 4;
        ROW_A[o] = (float) (px - anchorX);
        ROW_A[o + 1] = (float) (y - anchorY);
        ROW_A[o + 2] = (float) (pz - anchorZ);
        // A positive age backdates the birth so the particle starts partway through its life. A
        // negative age sets the birth in the future: at now 100, age -0.3 gives a birth of 100.3.
        ROW_A[o + 3] = now - age;
        ROW_B[o] = kind;
        ROW_B[o + 1] = seed;
        ROW_B[o + 2] = size;
        ROW_B[o + 3] = life;
        dirty = true;
        lastBirth = now;
    }

    /**
     * Effects need the dynamic fog handler active, no shader pack, and a NETHER_FX program that
     * reports ready.
     */
    private static boolean ready() {
        return DynamicFogHandler.active() && !ColorGrade.shaderPackActive() && SkyProgram.NETHER_FX.ready();
    }

    static void lava(ClientLevel level, double x, double y, double z) {
        if (!ready()) {
            return;
        }
        Diagnostics.once("vanilla lava particle intercepted, our pixel lava particles replace it");
        RandomSource random = level.random;
        float density = (float) FxConfig.lavaParticlesAmount;
        // Gives a density × 0.6 chance to continue. With a density of 1, 60% of intercepted
        // vanilla lava particles become an eruption.
        if (density <= 0f || random.nextFloat() > density * 0.6f) {
            return;
        }
        BlockPos pos = BlockPos.containing(x, y - 0.5, z);
        FluidState fluid = level.getFluidState(pos);
        // Samples the block half a block below the particle. If it holds fluid, the surface is the
        // block's Y plus the fluid height. Otherwise it falls back to just below the particle.
        double surface = fluid.isEmpty() ? y - 0.11 : pos.getY() + fluid.getHeight(level, pos);
        // Tone is 1 only in Nether air where lookAt returns 1. Every seed below is tone plus a
        // random fraction, so its integer part carries the tone.
        int tone = NetherAir.here(level) && NetherAir.lookAt(level, x, y, z) == 1 ? 1 : 0;
        erupt(random, x, surface, z, tone, 0f);
    }

    /** Picks and emits one piece of the lava vocabulary; returns true when it popped fragments. */
    static boolean erupt(RandomSource random, double x, double surface, double z, int tone, float boost) {
        // Chances of each piece; a higher boost shifts weight toward pops
        float big = 0.10f + 0.10f * boost;     // big pop
        float orb = 0.20f;                     // billow + ring
        float ring = 0.24f - 0.12f * boost;    // lone ring
        float wisp = 0.12f - 0.06f * boost;    // ember wisp
        float roll = random.nextFloat();
        // A single roll walks the cumulative bands. At boost 0 they are 0.10 big pop, 0.20 orb,
        // 0.24 ring, 0.12 wisp and 0.34 small pop. At boost 1 they are 0.20, 0.20, 0.12, 0.06 and
        // 0.42.
        if (roll < big) {
            return crown(random, x, surface, z, tone, 1.7f, 6 + random.nextInt(3));
        }
        roll -= big;
        if (roll < orb) {
            emit(ORB, x, surface + 0.05, z, tone + random.nextFloat(), 1.8f + random.nextFloat() * 1.5f, 1.0f + random.nextFloat() * 0.5f, 0f);
            emit(RING, x, surface, z, tone + random.nextFloat(), 0.9f + random.nextFloat() * 0.4f, 1.0f, 0f);
            return false;
        }
        roll -= orb;
        if (roll < ring) {
            emit(RING, x, surface, z, tone + random.nextFloat(), 0.9f + random.nextFloat() * 0.4f, 1.0f, 0f);
            // sometimes a second, slightly offset and delayed ring
            if (random.nextBoolean()) {
                emit(RING, x + random.nextGaussian() * 0.6, surface, z + random.nextGaussian() * 0.6, tone + random.nextFloat(), 0.8f + random.nextFloat() * 0.4f, 0.8f, 0.15f);
            }
            return false;
        }
        roll -= ring;
        if (roll < wisp) {
            emit(WISP, x, surface + 0.1, z, tone + random.nextFloat(), 2.6f + random.nextFloat() * 1.4f, 1.0f, 0f);
            return false;
        }
        // otherwise a small pop
        int fragments = 3 + random.nextInt(3);
        // Only the two crown branches return true.
        return crown(random, x, surface, z, tone, 1.0f, fragments);
    }

    /** A pop: a crown, a ring and a handful of fragments. */
    private static boolean crown(RandomSource random, double x, double surface, double z, int tone, float boost, int fragments) {
        // The boost argument becomes the size of the crown and the ring. Fragments get size 0.
        emit(CROWN, x, surface, z, tone + random.nextFloat(), 0.55f, boost, 0f);
        emit(RING, x, surface, z, tone + random.nextFloat(), 1.0f, boost, 0f);
        for (int i = 0; i < fragments; i++) {
            emit(FRAG, x, surface + 0.02, z, tone + random.nextFloat(), 0.6f + random.nextFloat() * 0.35f, 0f, 0f);
        }
        return true;
    }

    /** Spawns one large splash as a self-contained burst: crown, ring, orbs, fragments. */
    static void burst(RandomSource random, double x, double surface, double z, int tone) {
        // Ages of -0.12 and -0.3 delay the second crown and ring slightly behind the main pop. One
        // burst fills 22 slots plus 35 to 60 fragment slots.
        crown(random, x, surface, z, tone, 4.2f, 16);
        emit(CROWN, x, surface, z, tone + random.nextFloat(), 0.7f, 3.2f, -0.12f);
        emit(RING, x, surface, z, tone + random.nextFloat(), 1.5f, 3.6f, -0.3f);
        emit(ORB, x, surface + 0.1, z, tone + random.nextFloat(), 1.6f, 4.2f, 0f);
        emit(ORB, x, surface + 0.2, z, tone + random.nextFloat(), 1.1f, 2.8f, 0f);
        // Each blob is a trail of five fragments sharing a seed, staggered in age and size
        int blobs = 7 + random.nextInt(6);
        for (int i = 0; i < blobs; i++) {
            float seed = tone + random.nextFloat();
            // Each step adds 0.05 s to the negative age and shrinks the size, so the fragments of
            // one blob appear one after another as a trail.
            emit(FRAG, x, surface + 0.05, z, seed, 2.8f, 1.0f, 0f);
            emit(FRAG, x, surface + 0.05, z, seed, 2.8f, 0.75f, -0.05f);
            emit(FRAG, x, surface + 0.05, z, seed, 2.8f, 0.55f, -0.1f);
            emit(FRAG, x, surface + 0.05, z, seed, 2.8f, 0.4f, -0.15f);
            emit(FRAG, x, surface + 0.05, z, seed, 2.8f, 0.25f, -0.2f);
        }
    }

    /** Spawns a test arrangement of every particle kind plus a few rays; {@code arg} is "x y z [tone]". */
    public static void capture(String arg) {
        ClientLevel level = net.minecraft.client.Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // Expects at least three space-separated numbers. An optional fourth integer sets the
        // tone.
        String[] parts = arg.split(" ");
        double x = Double.parseDouble(parts[0]), y = Double.parseDouble(parts[1]), z = Double.parseDouble(parts[2]);
        RandomSource random = level.random;
        int tone = parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
        for (int i = 0; i < 4; i++) {
            // Four groups with x offsets of -2.7, -0.9, 0.9 and 2.7 and z stepping back by 0.9.
            // Only the last group uses the larger 1.7 crown.
            double ox = x + (i - 1.5) * 1.8, oz = z - i * 0.9;
            crown(random, ox, y, oz, tone, i == 3 ? 1.7f : 1.0f, 4);
            emit(ORB, ox + 0.6, y + 0.05, oz - 0.5, tone + random.nextFloat(), 3.0f, 1.3f, 0f);
            emit(RING, ox - 0.8, y, oz + 0.4, tone + random.nextFloat(), 1.2f, 1.0f, 0f);
            emit(WISP, ox + 1.1, y + 0.1, oz, tone + random.nextFloat(), 3.5f, 1.0f, 0f);
        }
        for (int i = 0; i < 8; i++) {
            // Ray ages up to 20 s make the test rays appear already midway through their lives.
            ray(level, net.minecraft.client.Minecraft.getInstance().player, random, random.nextFloat() * 20f);
        }
    }

    public static void onNetherFxTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        // Pausing freezes ray spawning, but now() keeps advancing, so existing rays still age
        // while paused.
        if (level == null || player == null || mc.isPaused()) {
            return;
        }
        if (!BiomeFx.on(FxConfig.netherRays, BiomeFx.NETHER_RAYS) || !NetherAir.here(level) || !ready()) {
            // Clearing rayInit makes a return to eligible conditions seed a new batch of rays
            // instead of waiting for the spawn timer.
            rayInit = false;
            return;
        }
        RandomSource random = level.random;
        if (!rayInit) {
            rayInit = true;
            // Seed a first set of rays at staggered ages
            int started = 10;
            for (int i = 0; i < started; i++) {
                // Ages of 0 to 22 s spread the first ten rays across their 30 to 48 s lifetimes,
                // so they do not all fade together. The first regular ray follows 40 ticks later.
                ray(level, player, random, random.nextFloat() * 22f);
            }
            rayDelay = 40;
        }
        if (--rayDelay <= 0) {
            ray(level, player, random, 0f);
            // After that, one ray every 50 to 109 client ticks.
            rayDelay = 50 + random.nextInt(60);
        }
    }

    private static void ray(ClientLevel level, LocalPlayer player, RandomSource random, float age) {
        float heading = random.nextFloat() * 6.2831855f;
        // Rays land 36 to 82 blocks from the player horizontally, at a uniformly random heading.
        float distance = 36f + random.nextFloat() * 46f;
        double x = player.getX() + Mth.cos(heading) * distance;
        double z = player.getZ() + Mth.sin(heading) * distance;
        // Ceiling cap: four blocks below the lower of the logical height and the build height,
        // measured from the minimum build height.
        double top = level.getMinBuildHeight() + Math.min(level.dimensionType().logicalHeight(), level.getHeight()) - 4;
        double ceiling = Math.min(top, player.getY() + 36.0 + random.nextFloat() * 34.0);
        float length = 42f + random.nextFloat() * 26f;
        int look = NetherAir.lookAt(level, x, player.getEyeY(), z);
        // The y passed is the ray's bottom, and size carries its length of 42 to 68, so the ray
        // reaches up to the ceiling. Life is 30 to 48 s.
        emit(RAY, x, ceiling - length, z, look + random.nextFloat(), 30f + random.nextFloat() * 18f, length, age);
    }

    public static void onRenderNetherFxStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        boolean wantRays = BiomeFx.on(FxConfig.netherRays, BiomeFx.NETHER_RAYS) && NetherAir.here(level);
        boolean wantLava = FxConfig.lavaParticles || FxConfig.lavaEruptions;
        if (!wantRays) Diagnostics.skip(Diagnostics.NETHER_RAYS,
                FxConfig.netherRays ? "not in the Nether" : "disabled");
        if (!wantLava) Diagnostics.skip(Diagnostics.LAVA_FX, "disabled");
        if (level == null || (!wantRays && !wantLava)) {
            return;
        }
        SkyProgram program = SkyProgram.NETHER_FX;
        Camera camera = event.getCamera();
        // CameraFluid.of must report no fog type, so nothing draws while the camera is inside a
        // fluid.
        if (!ready() || CameraFluid.of(camera) != FogType.NONE) {
            Diagnostics.skip(Diagnostics.NETHER_RAYS, "fog handler off, shader pack, camera in a fluid or shader failed");
            Diagnostics.skip(Diagnostics.LAVA_FX, "fog handler off, shader pack, camera in a fluid or shader failed");
            return;
        }
        float now = now();
        // Every life value passed to emit is at most 48 s, so if nothing has been emitted for 60 s
        // the table is treated as empty and no draws are issued.
        if (!anchored || now - lastBirth > 60f) {
            if (wantRays) Diagnostics.skip(Diagnostics.NETHER_RAYS, "waiting for the first ray");
            if (wantLava) Diagnostics.skip(Diagnostics.LAVA_FX, "no open lava nearby");
            return;
        }
        upload();

        Vec3 eye = camera.getPosition();
        // The eye is expressed in the same anchor-relative frame as ROW_A. The translate then
        // moves that frame to the camera, keeping the matrix inputs small.
        float ex = (float) (eye.x - anchorX), ey = (float) (eye.y - anchorY), ez = (float) (eye.z - anchorZ);
        MATRIX.set(event.getProjectionMatrix()).mul(event.getPoseStack().last().pose()).translate(-ex, -ey, -ez);
        MATRIX.get(MATRIX_UPLOAD);
        Vector3f left = camera.getLeftVector(), up = camera.getUpVector();

        float[] fog = RenderSystem.getShaderFogColor();
        float rayGain = wantRays
                ? Mth.clamp(0.22f * (float) BiomeFx.amount(FxConfig.netherRaysStrength, BiomeFx.NETHER_RAYS)
                * NetherAir.LOOK[3] * (1f - NetherDust.gust()), 0f, 0.3f) : 0f;
        RenderSystem.enableDepthTest();
        // Depth is tested but not written, so effects are hidden by terrain without hiding one
        // another. Culling is off because quads may face either way.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        program.begin();
        // Unit 2 holds the slot data texture, unit 1 the ray sprite and unit 0 the lava sprite.
        SkyProgram.texture(2, data);
        SkyProgram.texture(1, SkyProgram.texture(RAYS));
        SkyProgram.texture(0, SkyProgram.texture(LAVA));
        GL20.glUniformMatrix4fv(program.uniform(0), false, MATRIX_UPLOAD);
        GL20.glUniform4f(program.uniform(1), ex, ey, ez, 0f);
        // The left vector is negated before upload, so the shader receives the camera's right
        // direction.
        GL20.glUniform3f(program.uniform(2), -left.x(), -left.y(), -left.z());
        GL20.glUniform3f(program.uniform(3), up.x(), up.y(), up.z());
        GL20.glUniform4f(program.uniform(5), fog[0], fog[1], fog[2], 1f);
        GL20.glUniform4f(program.uniform(6), rayGain, wantLava ? 1f : 0f, 0f, 0f);

        if (rayGain > 0f) {
            // ONE with ONE_MINUS_SRC_COLOR brightens the scene and saturates instead of
            // overshooting. Uniform 4's w of 0 selects the ray pass.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR);
            GL20.glUniform4f(program.uniform(4), now, RenderSystem.getShaderFogStart(), Math.max(RenderSystem.getShaderFogEnd(), 16f), 0f);
            // Six vertices per slot, so 192 for the 32 ray slots and 2880 for the lava slots.
            program.draw(RAY_SLOTS * 6);
        }
        if (wantLava) {
            // Lava uses premultiplied-alpha blending, and w of 1 selects the particle pass.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            GL20.glUniform4f(program.uniform(4), now, RenderSystem.getShaderFogStart(), Math.max(RenderSystem.getShaderFogEnd(), 16f), 1f);
            program.draw((SLOTS - RAY_SLOTS) * 6);
        }
        program.end();
        // Restores the cull, depth-write and blend state changed above, for the rendering that
        // follows.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        if (wantRays) Diagnostics.mark(Diagnostics.NETHER_RAYS, Diagnostics.detail() ? String.format("gain %.2f", rayGain) : null);
        if (wantLava) Diagnostics.mark(Diagnostics.LAVA_FX, null);
    }

    private static void upload() {
        // The texture is created lazily on the first frame that draws: RGBA32F, 512 by 2, with
        // nearest filtering so each slot reads its exact texel without mixing in its neighbours.
        // It is then marked dirty so the first upload fills it.
        if (data == 0) {
            data = GlStateManager._genTexture();
            GlStateManager._bindTexture(data);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            SkyHeights.unpack();
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, SLOTS, 2, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (FloatBuffer) null);
            dirty = true;
        }
        if (!dirty) {
            return;
        }
        GlStateManager._bindTexture(data);
        SkyHeights.unpack();
        UPLOAD.clear();
        // flip sets the limit to the 2048 floats just written. Row 0 takes ROW_A and row 1 takes
        // ROW_B.
        UPLOAD.put(ROW_A).flip();
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, SLOTS, 1, GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
        UPLOAD.clear();
        UPLOAD.put(ROW_B).flip();
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 1, SLOTS, 1, GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
        // Until the next emit changes a slot, later frames skip the upload and reuse the texture.
        dirty = false;
    }
}
