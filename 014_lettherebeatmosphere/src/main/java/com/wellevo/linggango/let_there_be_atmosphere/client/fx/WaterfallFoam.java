/*
 * Finds waterfall bases in the chunks around the player and draws animated foam quads at them.
 * Each client tick, one slot of a 7×7 grid of chunk slots centred on the player is filled or
 * rescanned. A scan keeps the tallest falling-water columns, up to ten per chunk, that land on
 * water or a sturdy block, and packs them into two float rows. Positions are stored relative to an
 * anchor point that is moved when the player travels more than REACH blocks. The render handler
 * copies the changed range of those rows into a float texture and draws a fixed quad count for
 * every slot with the waterfall shader. Both handlers share the static arrays, the dirty range and
 * the anchor, and reset clears all of them.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;
import com.wellevo.linggango.let_there_be_atmosphere.client.Tempo;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.material.FluidState;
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

/**
 * Foam rings around waterfall bases, found by scanning the loaded chunk
 * sections around the player for falling water.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class WaterfallFoam {
    private WaterfallFoam() {}

    private static final ResourceLocation ATLAS =
            new ResourceLocation("let_there_be_atmosphere", "textures/fx/waterfall_foam.png");
    private static final int GRID = 7;
    private static final int SPAN = GRID * 16;
    /**
     * At most ten spots per chunk slot, so SLOTS is 7 * 7 * 10 = 490 texels per row and FLOATS is
     * 1960, four floats per texel.
     */
    private static final int PER_CHUNK = 10;
    private static final int SLOTS = GRID * GRID * PER_CHUNK;
    private static final int FLOATS = SLOTS * 4;
    /**
     * Quads drawn for every slot, whether or not it holds a spot.
     */
    private static final int QUADS = 22;
    /**
     * Ticks before a held slot is rescanned; RETRY shortens that to 8 ticks for near chunks that
     * were not ready.
     */
    private static final int MAX_AGE = 60;
    private static final int RETRY = 8;
    private static final int MAX_DROP = 32;
    /**
     * Scratch capacity for one chunk scan; falling blocks found after 256 candidates are ignored.
     */
    private static final int CANDIDATES = 256;
    private static final double REACH = 1024.0;
    private static final float GROUND_SURFACE = 0.78F;

    /**
     * Two texture rows indexed by slot * PER_CHUNK + n. Row 0 holds the x, y and z offsets from
     * the anchor and the packed light plus one. Unused texels are zero there, and used ones are at
     * least 1. Row 1 holds intensity, height clamped to 3, the air-face mask and a tall flag.
     */
    private static final float[][] ROW = new float[2][FLOATS];
    /**
     * Chunk key each slot was last scanned for; Long.MIN_VALUE marks an empty slot.
     */
    private static final long[] HELD = new long[GRID * GRID];
    private static final int[] AGE = new int[GRID * GRID];
    private static final int[] USED = new int[GRID * GRID];
    /**
     * Parallel scratch arrays filled by candidate and reordered by swap during one scan.
     */
    private static final int[] CX = new int[CANDIDATES];
    private static final int[] CY = new int[CANDIDATES];
    private static final int[] CZ = new int[CANDIDATES];
    private static final int[] CH = new int[CANDIDATES];
    private static final int[] CFACE = new int[CANDIDATES];
    private static final float[] CSURFACE = new float[CANDIDATES];
    private static final FloatBuffer UPLOAD = BufferUtils.createFloatBuffer(FLOATS);
    /**
     * Shared mutable position; candidate moves it several times, so every use sets it first.
     */
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final Direction[] SIDES =
            {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
    private static final Matrix4f MATRIX = new Matrix4f();
    private static final Vector3f RIGHT = new Vector3f(), UP = new Vector3f();
    private static final double BASE = Tempo.seconds();
    private static int data;
    /**
     * Dirty texel range [dirtyFrom, dirtyTo); MAX_VALUE and -1 mean nothing to upload.
     */
    private static int dirtyFrom = Integer.MAX_VALUE, dirtyTo = -1;
    private static boolean anchored;
    private static double anchorX, anchorY, anchorZ;
    private static ClientLevel level;
    /**
     * sweep is where the slot search starts, count is the total of USED over all slots, and
     * nearChunks is the scan radius in chunks.
     */
    private static int sweep, count, nearChunks;

    static { Arrays.fill(HELD, Long.MIN_VALUE); }

    /**
     * Seconds since class load, wrapped every hour so the float keeps sub-second precision.
     */
    private static float now() { return (float) ((Tempo.seconds() - BASE) % 3600.0); }

    private static boolean on() {
        return FxConfig.waterfallFoam && FxConfig.waterfallFoamAmount > 0.0;
    }

    public static void onWaterfallFoamTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel current = mc.level;
        LocalPlayer player = mc.player;
        if (current == null || player == null || !on() || !DynamicFogHandler.active()
                || ColorGrade.shaderPackActive()) {
            if (anchored) reset();
            Diagnostics.skip(Diagnostics.WATERFALL, "disabled");
            return;
        }
        // No scanning while the game is paused.
        if (mc.isPaused()) return;
        // A new level invalidates every held slot; reset also clears anchored, so the block below
        // re-anchors.
        if (current != level) { level = current; reset(); }

        double px = player.getX(), py = player.getY(), pz = player.getZ();
        // Re-anchoring after a move of more than 1024 blocks keeps the stored float offsets small;
        // reset discards spots stored against the old anchor.
        if (!anchored || Math.abs(px - anchorX) > REACH
                || Math.abs(pz - anchorZ) > REACH
                || Math.abs(py - anchorY) > REACH) {
            reset();
            anchorX = Math.floor(px); anchorY = Math.floor(py); anchorZ = Math.floor(pz);
            anchored = true;
        }
        // Only chunks within one to three chunks of the player are scanned.
        nearChunks = Math.max(1, Math.min(3, mc.options.getEffectiveRenderDistance()));
        step(player.getBlockX(), player.getBlockZ());
        Diagnostics.mark(Diagnostics.WATERFALL,
                Diagnostics.detail() ? count + " waterfall spots" : null);
    }

    /**
     * Marks the whole texture dirty so the next upload writes the cleared rows to the GPU.
     */
    private static void reset() {
        for (float[] row : ROW) Arrays.fill(row, 0.0F);
        Arrays.fill(HELD, Long.MIN_VALUE);
        Arrays.fill(USED, 0);
        count = 0; anchored = false; dirtyFrom = 0; dirtyTo = SLOTS;
    }

    /**
     * Ages every slot by one tick and refreshes at most one slot per call.
     */
    private static void step(int blockX, int blockZ) {
        int cx = SectionPos.blockToSectionCoord(blockX);
        int cz = SectionPos.blockToSectionCoord(blockZ);
        for (int i = 0; i < AGE.length; i++) AGE[i]++;
        int pick = -1;
        // Prefer a slot that is empty or holds a chunk no longer in the window.
        for (int i = 0; i < HELD.length && pick < 0; i++) {
            int slot = (sweep + i) % HELD.length;
            // slot % GRID is the slot's column in x and slot / GRID its row in z.
            if (HELD[slot] != key(wanted(cx, slot % GRID), wanted(cz, slot / GRID))) pick = slot;
        }
        if (pick < 0) {
            // Otherwise rescan one slot per tick once it has reached MAX_AGE.
            for (int i = 1; i <= HELD.length && pick < 0; i++) {
                int slot = (sweep + i) % HELD.length;
                if (AGE[slot] >= MAX_AGE) pick = slot;
            }
            if (pick < 0) return;
            sweep = pick;
        }
        refresh(pick, wanted(cx, pick % GRID), wanted(cz, pick / GRID), cx, cz);
    }

    /**
     * Packs cx into the high 32 bits and cz into the low 32 bits; masking cz keeps a negative
     * value from filling the high bits.
     */
    private static long key(int cx, int cz) { return ((long) cx << 32) | (cz & 0xFFFFFFFFL); }

    /**
     * Maps a slot column to the chunk coordinate in [center-3, center+3] that is congruent to it
     * mod 7. For slot 2, centre 10 gives 7 + floorMod(-5, 7) = 9, and centre 11 gives 8 + 1 = 9. A
     * slot therefore keeps its chunk while the window moves, and only the column that leaves the
     * window changes.
     */
    private static int wanted(int center, int slot) {
        int low = center - GRID / 2;
        return low + Math.floorMod(slot - low, GRID);
    }

    private static void refresh(int slot, int cx, int cz, int playerCx, int playerCz) {
        // Chunks outside nearChunks are recorded as held with zero spots and are not read.
        boolean near = Math.abs(cx - playerCx) <= nearChunks && Math.abs(cz - playerCz) <= nearChunks;
        LevelChunk chunk = near ? level.getChunkSource().getChunkNow(cx, cz) : null;
        int used = chunk == null ? 0 : scan(chunk, cx, cz, slot * PER_CHUNK);
        HELD[slot] = key(cx, cz);
        // Near chunks that are not loaded or not lit yet are retried after
        // RETRY ticks instead of the full scan interval.
        AGE[slot] = near && (chunk == null || used < 0) ? MAX_AGE - RETRY : 0;
        // scan returns -1 when lighting is not ready; that case stores no spots.
        used = Math.max(used, 0);
        int first = slot * PER_CHUNK;
        // Zeroes the slot's texels past used so spots from an earlier scan disappear.
        for (float[] row : ROW) Arrays.fill(row, (first + used) * 4, (first + PER_CHUNK) * 4, 0.0F);
        // Adjusts the running total by the difference from this slot's previous count.
        count += used - USED[slot];
        USED[slot] = used;
        dirtyFrom = Math.min(dirtyFrom, first); dirtyTo = Math.max(dirtyTo, first + PER_CHUNK);
    }

    private static boolean falling(BlockState state) {
        // Water with LEVEL 8 or more is the falling state.
        return state.is(Blocks.WATER) && state.getValue(LiquidBlock.LEVEL) >= 8;
    }

    private static int scan(LevelChunk chunk, int cx, int cz, int first) {
        int found = 0;
        int minSection = level.getMinSection();
        LevelChunkSection[] sections = chunk.getSections();
        for (int s = 0; s < sections.length; s++) {
            LevelChunkSection section = sections[s];
            // The palette check skips whole sections that hold no falling water.
            if (section == null || section.hasOnlyAir()
                    || !section.getStates().maybeHas(WaterfallFoam::falling)) continue;
            int baseY = (minSection + s) << 4;
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                if (!falling(section.getBlockState(x, y, z))) continue;
                int wx = (cx << 4) + x, wy = baseY + y, wz = (cz << 4) + z;
                if (found < CANDIDATES && candidate(wx, wy, wz, found)) found++;
            }
        }
        // Partial selection sort: each pass swaps the tallest remaining candidate into position n,
        // so the first used entries are the tallest. For heights 3, 9 and 5 with used 2, the order
        // becomes 9 and then 5.
        int used = Math.min(found, PER_CHUNK);
        for (int n = 0; n < used; n++) {
            int best = n;
            for (int m = n + 1; m < found; m++) if (CH[m] > CH[best]) best = m;
            swap(n, best);
            // If any chosen spot's section has no light data yet, the whole chunk reports -1 so
            // refresh retries it soon.
            if (!level.getLightEngine().lightOnInSection(SectionPos.of(CX[n] >> 4, CY[n] >> 4, CZ[n] >> 4))) return -1;
        }
        for (int n = 0; n < used; n++) {
            CURSOR.set(CX[n], CY[n], CZ[n]);
            // Packs block light times 16 plus sky light. Block 5 and sky 15 give 95, which is
            // stored as 96.
            int light = level.getBrightness(LightLayer.BLOCK, CURSOR) * 16
                    + level.getBrightness(LightLayer.SKY, CURSOR);
            // Intensity is 0.25 at height 2 and rises linearly to 1.0 at height 8 and above.
            // Height 5 gives 0.25 + 0.75 * 3 / 6 = 0.625.
            float intensity = Math.min(Math.max(0.25F + 0.75F * (CH[n] - 2) / 6.0F, 0.25F), 1.0F);
            int o = (first + n) * 4;
            ROW[0][o] = (float) (CX[n] - anchorX);
            ROW[0][o + 1] = (float) (CSURFACE[n] - anchorY);
            ROW[0][o + 2] = (float) (CZ[n] - anchorZ);
            ROW[0][o + 3] = light + 1;
            ROW[1][o] = intensity; ROW[1][o + 1] = Math.min(CH[n], 3);
            ROW[1][o + 2] = CFACE[n]; ROW[1][o + 3] = CH[n] >= 6 ? 1.0F : 0.0F;
        }
        return used;
    }

    private static boolean candidate(int wx, int wy, int wz, int index) {
        // wy is the lowest block of a falling column only when the block below is not falling too.
        BlockState below = level.getBlockState(CURSOR.set(wx, wy - 1, wz));
        if (falling(below)) return false;
        // Water below uses its fluid height; a sturdy top face gets a fixed
        // surface height; anything else is no waterfall base.
        FluidState fluid = below.getFluidState();
        float surface;
        if (fluid.is(FluidTags.WATER)) {
            surface = wy - 1 + fluid.getOwnHeight();
        } else if (below.isFaceSturdy(level, CURSOR, Direction.UP)) {
            surface = wy + GROUND_SURFACE;
        } else {
            return false;
        }
        int height = 1;
        while (height < MAX_DROP && falling(level.getBlockState(CURSOR.set(wx, wy + height, wz)))) height++;
        if (height < 2) return false;
        int faces = 0;
        // Bit d is set when the side neighbour SIDES[d] is air: north 1, east 2, south 4, west 8.
        for (int d = 0; d < 4; d++) {
            if (level.getBlockState(CURSOR.set(wx + SIDES[d].getStepX(), wy,
                    wz + SIDES[d].getStepZ())).isAir()) faces |= 1 << d;
        }
        CX[index] = wx; CY[index] = wy; CZ[index] = wz; CH[index] = height;
        CFACE[index] = faces; CSURFACE[index] = surface;
        return true;
    }

    private static void swap(int a, int b) {
        // Swaps every parallel candidate array so an entry's fields stay together.
        if (a == b) return;
        int t; float f;
        t = CX[a]; CX[a] = CX[b]; CX[b] = t; t = CY[a]; CY[a] = CY[b]; CY[b] = t;
        t = CZ[a]; CZ[a] = CZ[b]; CZ[b] = t; t = CH[a]; CH[a] = CH[b]; CH[b] = t;
        t = CFACE[a]; CFACE[a] = CFACE[b]; CFACE[b] = t;
        f = CSURFACE[a]; CSURFACE[a] = CSURFACE[b]; CSURFACE[b] = f;
    }

    public static void onRenderWaterfallFoamStage(RenderLevelStageEvent event) {
        // Nothing is drawn before the translucent stage, without an anchor or spots, or without a
        // lightmap.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || !anchored || count == 0 || LightTint.lightmap == null) return;
        SkyProgram program = SkyProgram.WATERFALL;
        if (!program.ready()) return;
        int atlas = SkyProgram.texture(ATLAS);
        upload();
        Vec3 eye = event.getCamera().getPosition();
        // Anchor-to-camera offset. The pose is translated by it so the shader can use the
        // anchor-relative positions directly.
        float ox = (float) (anchorX - eye.x), oy = (float) (anchorY - eye.y),
                oz = (float) (anchorZ - eye.z);
        MATRIX.set(event.getPoseStack().last().pose()).translate(ox, oy, oz);
        // Right is the negated camera left vector; together with up it spans the view plane.
        RIGHT.set(event.getCamera().getLeftVector()).negate(); UP.set(event.getCamera().getUpVector());
        // Depth is tested but not written. Negative polygon offset pulls the foam toward the
        // camera so it does not z-fight with the water surface.
        RenderSystem.enableDepthTest(); RenderSystem.depthMask(false);
        RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.disableCull();
        RenderSystem.enablePolygonOffset(); RenderSystem.polygonOffset(-1.0F, -3.0F);
        // Texture units: 0 is the lightmap, 1 the spot data and 2 the foam atlas.
        program.begin(); SkyProgram.texture(2, atlas); SkyProgram.texture(1, data);
        SkyProgram.texture(0, LightTint.lightmap.getId());
        program.transform(0, MATRIX);
        GL20.glUniform3f(program.uniform(1), ox, oy, oz);
        // Packs time, fog start, fog end and the configured amount into one vec4.
        GL20.glUniform4f(program.uniform(2), now(), RenderSystem.getShaderFogStart(),
                RenderSystem.getShaderFogEnd(), (float) FxConfig.waterfallFoamAmount);
        float[] fog = RenderSystem.getShaderFogColor();
        GL20.glUniform4f(program.uniform(3), fog[0], fog[1], fog[2], 0.0F);
        GL20.glUniform3f(program.uniform(4), RIGHT.x, RIGHT.y, RIGHT.z);
        GL20.glUniform3f(program.uniform(5), UP.x, UP.y, UP.z);
        // Six vertices per quad.
        program.draw(SLOTS * QUADS * 6);
        // Restores the render state changed above.
        program.end(); RenderSystem.polygonOffset(0.0F, 0.0F);
        RenderSystem.disablePolygonOffset(); RenderSystem.enableCull(); RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
    }

    private static void upload() {
        // The first call creates a 490×2 RGBA32F texture with nearest filtering so texels are read
        // exactly, and marks all of it dirty.
        if (data == 0) {
            data = GlStateManager._genTexture();
            GlStateManager._bindTexture(data);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            SkyHeights.unpack();
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, SLOTS, 2, 0,
                    GL11.GL_RGBA, GL11.GL_FLOAT, (FloatBuffer) null);
            dirtyFrom = 0; dirtyTo = SLOTS;
        }
        int n = dirtyTo - dirtyFrom;
        if (n <= 0) return;
        GlStateManager._bindTexture(data); SkyHeights.unpack();
        for (int row = 0; row < 2; row++) {
            UPLOAD.clear();
            // Copies n texels, four floats each, from dirtyFrom in this row.
            UPLOAD.put(ROW[row], dirtyFrom * 4, n * 4).flip();
            GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, dirtyFrom, row, n, 1,
                    GL11.GL_RGBA, GL11.GL_FLOAT, UPLOAD);
        }
        // Empties the dirty range until the next refresh or reset.
        dirtyFrom = Integer.MAX_VALUE; dirtyTo = -1;
    }
}
