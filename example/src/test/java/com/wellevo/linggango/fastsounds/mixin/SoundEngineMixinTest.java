/*
 * Exercises the sound engine mixin's handlers without a real engine. Engine subclasses the mixin
 * and writes a playing map and a tick count into its private fields by reflection. Each handler is
 * invoked through Handlers.call with a fresh CallbackInfo, and the result reports whether the
 * handler cancelled it. withConfig rewrites the client TOML and reloads it, runs the body, then
 * always restores and reloads the original, so config edits never reach later assertions. The
 * tests also set the game time on the host's shared client level.
 */
package com.wellevo.linggango.fastsounds.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import example.Handlers;
import example.Host;
import net.minecraft.client.Camera;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;

class SoundEngineMixinTest {
    private final Host host = Host.get();

    /**
     * Components are named after SoundInstance methods, so their generated accessors answer those
     * calls; the two remaining methods are overridden below.
     */
    record Sound(ResourceLocation m_7904_, SoundSource m_8070_, float m_7769_, double m_7772_, double m_7780_, double m_7778_)
            implements SoundInstance {
        /**
         * Builds the id from a string and puts every sound at y 0, so only x and z vary between
         * test sounds.
         */
        Sound(String id, SoundSource source, float volume, double x, double z) { this(new ResourceLocation(id), source, volume, x, 0, z); }

        @Override
        public boolean m_7796_() { return false; }

        @Override
        public Attenuation m_7438_() { return Attenuation.LINEAR; }
    }

    /** The sound engine with the mixin applied: its playing sounds, its tick count and the sounds it was told to stop. */
    static class Engine extends SoundEngineMixin {
        /**
         * Written into the mixin's private map field by the constructor; tests fill it directly to
         * stand for sounds already playing, and the values are arbitrary.
         */
        final Map<SoundInstance, Object> playing = new HashMap<>();
        /**
         * Collects, in call order, each sound that m_120274_ receives.
         */
        final List<SoundInstance> stopped = new ArrayList<>();

        /**
         * The tick goes into a private field of the mixin, so the staggered-stop test varies it by
         * building a new Engine for each tick value.
         */
        Engine(int tick) throws Exception {
            set("f_120226_", playing);
            set("f_120225_", tick);
        }

        /**
         * getDeclaredField only searches SoundEngineMixin itself, not this subclass or any
         * superclass; a wrong name throws NoSuchFieldException.
         */
        void set(String name, Object value) throws Exception {
            Field f = SoundEngineMixin.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(this, value);
        }

        /**
         * Records the sound instead of running the mixin's own method, so the tests can assert
         * which sounds were evicted.
         */
        @Override
        public void m_120274_(SoundInstance sound) { stopped.add(sound); }

        boolean plays(SoundInstance sound) {
            // The callback is cancellable, so true here means the handler let the sound play.
            CallbackInfo ci = new CallbackInfo("play", true);
            Handlers.call(SoundEngineMixin.class, this, "fastsounds$onPlaySound", sound, ci);
            return !ci.isCancelled();
        }

        boolean listenerUpdated(Camera camera) {
            // The update counts as performed when the handler left the callback uncancelled.
            CallbackInfo ci = new CallbackInfo("updateSource", true);
            Handlers.call(SoundEngineMixin.class, this, "fastsounds$throttleUpdateSource", camera, ci);
            return !ci.isCancelled();
        }

        boolean stopped(ChannelAccess.ChannelHandle handle) {
            // This handler returns a value instead of cancelling, and the cast expects
            // Handlers.call to pass that Boolean back.
            return (Boolean) Handlers.call(SoundEngineMixin.class, this, "fastsounds$staggeredIsStopped", handle);
        }
    }

    /** Edits the client config file and reloads it as Forge's file watcher would; restores it afterwards. */
    private void withConfig(String from, String to, ThrowingRunnable body) throws Exception {
        // The file must already exist, because readString throws otherwise.
        Path file = FMLPaths.CONFIGDIR.get().resolve("fastsounds-client.toml");
        String original = Files.readString(file);
        try {
            // This is a plain text replace: if `from` is absent, the file is rewritten unchanged
            // and the body runs against the current settings.
            Files.writeString(file, original.replace(from, to));
            host.reloadConfigs("fastsounds");
            body.run();
        } finally {
            Files.writeString(file, original);
            host.reloadConfigs("fastsounds");
        }
    }

    /**
     * Lets config bodies throw checked exceptions, which Runnable does not allow.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    void quietDistantRepeatedAndOverTickSoundsAreDropped() throws Exception {
        // Confirms the mod is loaded, since its config drives every handler below.
        assertTrue(host.modIds().contains("fastsounds"));
        Engine engine = new Engine(0);
        // Volume 0.01 is dropped while dynamic mixing is on; the same sound passes once mixing is
        // switched off at the end of this test.
        assertFalse(engine.plays(new Sound("test:quiet", SoundSource.BLOCKS, 0.01f, 1, 1)));
        // Only the id differs from the dropped sound above, so the hurt_player id alone exempts
        // it.
        assertTrue(engine.plays(new Sound("test:hurt_player", SoundSource.BLOCKS, 0.01f, 1, 1)), "critical sounds always pass");
        // The same position and volume are culled for BLOCKS but allowed for MUSIC, so the
        // distance cull depends on the source.
        assertFalse(engine.plays(new Sound("test:far", SoundSource.BLOCKS, 1f, 100, 0)));
        assertTrue(engine.plays(new Sound("test:far", SoundSource.MUSIC, 1f, 100, 0)), "music is never culled");

        // (8, 8) and (9, 9) share an id and a cell, so the second is dropped; (20, 8) passes, so
        // it lands in another cell.
        assertTrue(engine.plays(new Sound("test:step", SoundSource.BLOCKS, 1f, 8, 8)));
        assertFalse(engine.plays(new Sound("test:step", SoundSource.BLOCKS, 1f, 9, 9)), "same id in the same cell within 100 ms");
        assertTrue(engine.plays(new Sound("test:step", SoundSource.BLOCKS, 1f, 20, 8)));

        // The per-tick limit is keyed on the level's game time; x of 0, 4 and 8 make three plays
        // at time 100, all allowed.
        host.client().f_91073_.setGameTime(100);
        for (int x = 0; x < 12; x += 4) assertTrue(engine.plays(new Sound("test:hit", SoundSource.HOSTILE, 1f, x, 30)));
        assertFalse(engine.plays(new Sound("test:hit", SoundSource.HOSTILE, 1f, 12, 30)), "a fourth in one tick");
        // Moving to the next game time resets the count, so a fourth hit plays again.
        host.client().f_91073_.setGameTime(101);
        assertTrue(engine.plays(new Sound("test:hit", SoundSource.HOSTILE, 1f, 16, 30)));

        // The engine was built before the edit yet culls at 30 with a cap of 16, so the handler
        // reads the config on every call; after the restore the same sound plays.
        withConfig("maxSoundDistance = 64", "maxSoundDistance = 16", () ->
                assertFalse(engine.plays(new Sound("test:mid", SoundSource.BLOCKS, 1f, 30, 0))));
        assertTrue(engine.plays(new Sound("test:mid", SoundSource.BLOCKS, 1f, 30, 0)));
        withConfig("enableDynamicMixing = true", "enableDynamicMixing = false", () ->
                assertTrue(engine.plays(new Sound("test:quiet", SoundSource.BLOCKS, 0.01f, 1, 1))));
    }

    @Test
    void atTheCapTheFarthestSoundIsStoppedForANearerOne() throws Exception {
        // The cap is lowered to 8 and eight sounds already fill the map, so the next play arrives
        // at the cap.
        withConfig("maxConcurrentSounds = 230", "maxConcurrentSounds = 8", () -> {
            Engine engine = new Engine(0);
            // loop i sits at (i, -40), so loop7 is the farthest and loop6 the next.
            for (int i = 0; i < 8; i++) engine.playing.put(new Sound("test:loop" + i, SoundSource.AMBIENT, 1f, i, -40), i);
            Sound near = new Sound("test:near", SoundSource.NEUTRAL, 1f, 2, 2);
            // The near sound is admitted by evicting the farthest playing sound.
            assertTrue(engine.plays(near));
            assertEquals("loop7", engine.stopped.get(0).m_7904_().m_135815_());
            assertTrue(engine.plays(new Sound("test:near2", SoundSource.NEUTRAL, 1f, 2, -2)));
            // loop7 is still in `playing` because stop only records it, so the handler itself must
            // skip sounds it has already stopped.
            assertEquals("loop6", engine.stopped.get(1).m_7904_().m_135815_(), "a sound being stopped is not picked twice");
            // At x 60 the new sound is farther than the remaining loops, so nothing is evicted and
            // it is refused.
            assertFalse(engine.plays(new Sound("test:farther", SoundSource.NEUTRAL, 1f, 60, 0)), "nothing farther to evict");
            assertEquals(2, engine.stopped.size());
        });
    }

    @Test
    void listenerUpdatesWaitForTheCameraToMoveAndStopChecksAreStaggered() throws Exception {
        Engine engine = new Engine(0);
        Camera camera = new Camera();
        // Placed at (1, 2, 3) facing +z; a second update at the same pose is skipped.
        camera.place(new Vec3(1, 2, 3), new Vector3f(0, 0, 1), new Vector3f(0, 1, 0));
        assertTrue(engine.listenerUpdated(camera));
        assertFalse(engine.listenerUpdated(camera));
        // Only the facing changes, to +x, and that alone counts as a move.
        camera.place(new Vec3(1, 2, 3), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0));
        assertTrue(engine.listenerUpdated(camera));

        // A released handle reports stopped whenever it is actually checked.
        ChannelAccess.ChannelHandle handle = new ChannelAccess.ChannelHandle();
        handle.release();
        int seen = 0;
        // Each new Engine carries a different tick, and only one of the ticks 0 to 4 performs the
        // check.
        for (int tick = 0; tick < 5; tick++) if (new Engine(tick).stopped(handle)) seen++;
        assertEquals(1, seen, "checked once every staggeredTickInterval ticks");

        withConfig("enableStaggeredStopped = true", "enableStaggeredStopped = false", () -> {
            // With staggering off, every tick reports the released handle as stopped.
            for (int tick = 0; tick < 5; tick++) assertTrue(new Engine(tick).stopped(handle));
        });
        withConfig("enableCameraThrottle = true", "enableCameraThrottle = false", () -> {
            // With the throttle off, repeated updates with an unchanged camera all run.
            assertTrue(engine.listenerUpdated(camera));
            assertTrue(engine.listenerUpdated(camera));
        });
    }
}
