package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import example.Host;
import net.minecraft.client.Camera;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

/**
 * The stand-in world the effect-family tests give each effect: a fresh level of a dimension around the player, with
 * the blocks, light, biome, time and weather its conditions need. Everything changed is put back after each test,
 * with one tick in the host's overworld so no effect keeps the test's level.
 */
abstract class FxWorld {
    static final Block STONE = new Block();
    static final Block WATER = new LiquidBlock(fluid(FluidTags.f_13131_));
    static final Block LAVA = new LiquidBlock(fluid(FluidTags.f_13132_));

    final Host host = Host.get();
    final Minecraft mc = host.client();
    final ClientLevel overworld = mc.f_91073_;
    final LocalPlayer player = mc.f_91074_;
    final Camera camera = mc.f_91063_.m_109153_();
    final Vec3 cameraAt = camera.m_90583_();
    final FogType cameraIn = camera.m_167685_();
    final Vec3 playerAt = player.m_20182_();
    ClientLevel world;

    static Fluid fluid(net.minecraft.tags.TagKey<Fluid> tag) {
        Fluid fluid = new Fluid();
        fluid.tags().add(tag);
        return fluid;
    }

    /** These build GL textures in their tick (SkyHeights' height map); there is no GL context. */
    static void gpuFree() {
        FxConfig.puddles = FxConfig.cloudShadows = FxConfig.wetSurfaces = FxConfig.stormRain = FxConfig.rainSplashes = false;
    }

    @BeforeEach
    void fancy() {
        mc.f_91066_.m_232060_().m_231514_(GraphicsStatus.FANCY);
        gpuFree();
        call(CaveMotes.class, "clear");
    }

    @AfterEach
    void restore() {
        mc.f_91073_ = overworld;
        player.m_284535_(overworld);
        player.m_6034_(playerAt.f_82479_, playerAt.f_82480_, playerAt.f_82481_);
        player.m_146922_(0f);
        player.setInWater(false);
        player.setEyeInFluid(null);
        camera.place(cameraAt, 0f, 0f, cameraIn);
        // One tick back in the host's overworld, so no effect keeps the test's level.
        FxConfig.read(new Properties());
        gpuFree();
        host.clientTick();
        mc.f_91066_.m_232060_().m_231514_(GraphicsStatus.FAST);
        FxConfig.read(new Properties());
    }

    /** A fresh level of the given dimension around the player at (x, y, z), its nearby chunks loaded. */
    ClientLevel enter(ResourceKey<Level> dimension, double x, double y, double z) {
        world = new ClientLevel(dimension);
        for (int cx = -3; cx <= 3; cx++) for (int cz = -3; cz <= 3; cz++) world.loadChunk(cx, cz);
        mc.f_91073_ = world;
        player.m_284535_(world);
        player.m_6034_(x, y, z);
        camera.place(new Vec3(x, player.m_20188_(), z), 0f, 0f, FogType.NONE);
        return world;
    }

    void fill(Block block, int x0, int y0, int z0, int x1, int y1, int z1) {
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++)
            world.m_46597_(new BlockPos(x, y, z), block.m_49966_());
    }

    static Holder.Reference<Biome> biome(ResourceKey<Biome> key, float temperature) {
        return Holder.Reference.of(key, new Biome(temperature, 0.5f, true));
    }

    static ResourceKey<Biome> named(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(name));
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) host.clientTick();
    }

    static Object state(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void call(Class<?> owner, String method) {
        try {
            Method m = owner.getDeclaredMethod(method);
            m.setAccessible(true);
            m.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Live motes of one kind in CaveMotes' ring. */
    static int motes(int kind) {
        float[] rowB = (float[]) state(CaveMotes.class, "ROW_B");
        int n = 0;
        for (int o = 0; o < rowB.length; o += 4) if (rowB[o] == kind && rowB[o + 3] > 0f) n++;
        return n;
    }

}
