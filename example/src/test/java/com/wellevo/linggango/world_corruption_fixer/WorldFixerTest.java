/*
 * Drives the world corruption fixer from outside against the shared Host: the fixdimensions
 * command, the check run when a server is about to start, the basic and deep fixes of level.dat,
 * and the fix screens reached from the data pack failure screen. Each test writes a small
 * level.dat with levelDat, lets the fixer act, then reads the dimension keys back with dimensions.
 * Screens are read by rendering them into a Recorder. Work that finishes later is waited for with
 * await, which ticks the host between checks. After each test, cleanUp resets the client screen
 * and the static WorldFixerContext fields and deletes the saves folder.
 */
package com.wellevo.linggango.world_corruption_fixer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.wellevo.linggango.world_corruption_fixer.mixin.WorldOpenFlowsMixin;

import example.Handlers;
import example.Host;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.DatapackLoadFailureScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.fml.loading.FMLPaths;

class WorldFixerTest {
    /**
     * Dimension ids used to build level.dat files; the expected lists below also fix the order in
     * which the keys must come back.
     */
    private static final String END = "minecraft:the_end", NETHER = "minecraft:the_nether", OVERWORLD = "minecraft:overworld";

    /** Keeps the centred text of one frame. */
    static class Recorder extends GuiGraphics {
        /**
         * Each override below appends the text it is given here instead of drawing it, so a test
         * can search one frame's text with contains.
         */
        final List<String> lines = new ArrayList<>();

        @Override
        public void m_280653_(Font font, Component text, int x, int y, int color) { lines.add(text.getString()); }

        @Override
        public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) {
            StringBuilder line = new StringBuilder();
            // The visitor returns appendCodePoint(...) != null, which is always true, so the walk
            // goes on through every code point of the sequence.
            text.accept((position, style, codePoint) -> line.appendCodePoint(codePoint) != null);
            lines.add(line.toString());
        }
    }

    /** Takes the JVM's exit: records the status the fixer thread halts with instead of stopping the tests. */
    @SuppressWarnings("removal")
    static class ExitCatcher extends SecurityManager {
        /**
         * Completed with the exit status the first time checkExit is reached; tests wait on isDone
         * and then read the value.
         */
        final CompletableFuture<Integer> status = new CompletableFuture<>();

        /**
         * Left empty so that every other permission check passes while this manager is installed.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int code) {
            // The status is recorded before the throw, because the SecurityException stops the
            // exit and nothing after it runs.
            status.complete(code);
            throw new SecurityException("halt(" + code + ") taken by the test");
        }
    }

    private final Host host = Host.get();
    private final Path saves = FMLPaths.GAMEDIR.get().resolve("saves");

    @AfterEach
    void cleanUp() throws IOException {
        // Clears the client screen and the fixer's remembered screen and level name, so the next
        // test starts without the world this one opened.
        host.client().m_91152_(null);
        WorldFixerContext.lastScreen = null;
        WorldFixerContext.lastLevelName = null;
        if (Files.exists(saves)) {
            try (Stream<Path> files = Files.walk(saves)) {
                // Reverse order puts each file before its parent directory, since File.delete does
                // not remove a directory that still has entries.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * Writes Data with LevelName, allowCommands, and WorldGenSettings holding seed 42 and one
     * {type: id} entry per given id; the entities folder is created too, for the deep fix to move
     * aside.
     */
    private static File levelDat(Path world, String... dimensionIds) throws IOException {
        Files.createDirectories(world.resolve("entities"));
        CompoundTag dimensions = new CompoundTag();
        for (String id : dimensionIds) {
            CompoundTag dimension = new CompoundTag();
            dimension.m_128359_("type", id);
            dimensions.m_128365_(id, dimension);
        }
        CompoundTag worldGen = new CompoundTag();
        worldGen.m_128356_("seed", 42L);
        worldGen.m_128365_("dimensions", dimensions);
        CompoundTag data = new CompoundTag();
        data.m_128359_("LevelName", "Test world");
        data.m_128379_("allowCommands", true);
        data.m_128365_("WorldGenSettings", worldGen);
        CompoundTag root = new CompoundTag();
        root.m_128365_("Data", data);
        File file = world.resolve("level.dat").toFile();
        NbtIo.m_128944_(root, file);
        return file;
    }

    private static List<String> dimensions(File levelDat) throws IOException {
        // LevelName and allowCommands are checked so that a fix which rewrites the file must keep
        // the data beside the dimensions.
        CompoundTag data = NbtIo.m_128937_(levelDat).m_128469_("Data");
        assertEquals("Test world", data.m_128461_("LevelName"));
        assertTrue(data.m_128471_("allowCommands"));
        return List.copyOf(data.m_128469_("WorldGenSettings").m_128469_("dimensions").m_128431_());
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 15 seconds; each round that is not yet done first fails with
        // "timed out" if time is up, then ticks the host once.
        for (long end = System.currentTimeMillis() + 15_000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            host.tick();
        }
    }

    @Test
    @SuppressWarnings("removal")
    void fixDimensionsAddsTheMissingDimensionsAfterABackupThenHaltsTheGame() throws Exception {
        ServerPlayer guest = host.addPlayer("Guest", 0);
        // A player added with 0 gets "Unknown command", so the command is not offered to them.
        assertTrue(host.runAs(guest, "fixdimensions").get(0).startsWith("Unknown command"));
        Path world = host.server().m_129843_(LevelResource.f_78182_);
        File levelDat = levelDat(world, OVERWORLD);
        ExitCatcher exit = new ExitCatcher();
        // Installed only around the command, because the fixer ends by asking the JVM to exit;
        // without it the test run would stop.
        System.setSecurityManager(exit);
        try {
            int before = host.player().messages().size();
            host.run("fixdimensions");
            await(exit.status::isDone);
            assertEquals(0, exit.status.get());
            List<String> chat = host.player().messages().subList(before, host.player().messages().size()).stream().map(Component::getString).toList();
            // Four chat lines follow the command, and the success notice is the third of them.
            assertEquals(4, chat.size());
            assertEquals("§c[WorldFixer]: Dimensions injected successfully!", chat.get(2));
        } finally {
            // Removed before the file checks so the catcher never outlives this test.
            System.setSecurityManager(null);
        }
        assertEquals(List.of(OVERWORLD, END, NETHER), dimensions(levelDat));
        File backup = new File(levelDat.getParentFile(), "level.dat.backup_fixer");
        // The backup holds level.dat as it was before the fix: only the overworld.
        assertEquals(List.of(OVERWORLD), dimensions(backup));
        // These files sit in the host server's own world folder, so they are deleted here for the
        // tests that follow.
        for (File f : List.of(levelDat, backup, world.resolve("entities").toFile())) f.delete();
    }

    @Test
    void atServerStartMissingDimensionsAreAddedAndTheFirstPlayerToJoinIsTold() throws Exception {
        Path world = saves.resolve("boot_check");
        File levelDat = levelDat(world, OVERWORLD, NETHER);
        MinecraftServer server = new MinecraftServer(world);
        // Starting with overworld and nether, the handler adds the end and writes it back before
        // any player joins.
        WorldFixerMod.onServerAboutToStart(new ServerAboutToStartEvent(server));
        assertEquals(List.of(OVERWORLD, NETHER, END), dimensions(levelDat));

        ServerPlayer first = host.addPlayer("First", 0);
        // Only the first player to join gets the notice naming the dimension that was added; the
        // second gets no message.
        assertEquals(List.of("§c[World Corruption Fixer]: Your minecraft:the_end was corrupted. Type /fixdimensions if you wish to restore it."),
                first.messages().stream().map(Component::getString).toList());
        assertTrue(host.addPlayer("Second", 0).messages().isEmpty());
    }

    @Test
    void aDeepFixAfterABasicFixKeepsTheBackupOfTheOriginalLevelDat() throws Exception {
        Path world = saves.resolve("fixer_twice");
        File levelDat = levelDat(world, OVERWORLD);
        CompoundTag root = NbtIo.m_128937_(levelDat);
        // DragonFight is added only to the original file, to mark what the backup must still hold
        // after both fixes.
        root.m_128469_("Data").m_128365_("DragonFight", new CompoundTag());
        NbtIo.m_128944_(root, levelDat);
        // The basic fix returns the string SUCCESS and leaves a level.dat.backup_fixer next to the
        // file; the deep fix then runs on the same world.
        assertEquals("SUCCESS", WorldFixerCore.fixLevelDat(levelDat));
        WorldFixerCore.runDeepFix(world.toFile());
        CompoundTag backup = NbtIo.m_128937_(world.resolve("level.dat.backup_fixer").toFile());
        assertTrue(backup.m_128469_("Data").m_128441_("DragonFight"));
    }

    private List<String> frame() {
        Recorder graphics = new Recorder();
        // Passes a fresh Recorder to the current screen's m_88315_ with 0, 0 and 0f, and returns
        // the text it collected.
        host.screen().m_88315_(graphics, 0, 0, 0f);
        return graphics.lines;
    }

    private Button button(String label) {
        // Takes the first Button among the screen's m_6702_ children whose m_6035_ text equals the
        // label; orElseThrow fails the test when there is none.
        return host.screen().m_6702_().stream().filter(Button.class::isInstance).map(Button.class::cast)
                .filter(b -> b.m_6035_().getString().equals(label)).findFirst().orElseThrow();
    }

    /** The player opens the world, its data packs fail to load, and the player presses the basic fix. */
    private void openAndPressBasicFix(String levelName) {
        Screen worldList = new TitleScreen();
        // Calls the mixin's handler directly with a TitleScreen and the level name, which is how
        // WorldFixerContext learns which world to reopen.
        Handlers.call(WorldOpenFlowsMixin.class, new WorldOpenFlowsMixin(), "worldfixer$rememberWorld", worldList, levelName,
                new CallbackInfo("m_233133_", false));
        host.client().m_91152_(new DatapackLoadFailureScreen(() -> { }));
        button("Basic Fix (Recommended)").m_5691_();
        // Pressing the basic fix must show FixProgressScreen at once; the repair itself is awaited
        // by the caller.
        assertInstanceOf(FixProgressScreen.class, host.screen());
    }

    @Test
    void basicFixOnTheDataPackFailureScreenRepairsAndReopensTheWorldAndAFailureOffersTheDeepFix() throws Exception {
        File levelDat = levelDat(saves.resolve("fixer_basic"), OVERWORLD);
        openAndPressBasicFix("fixer_basic");
        // The first world is whole NBT, so the basic fix succeeds and the same world is opened
        // again afterwards.
        await(() -> frame().contains("World corruption fixed successfully!"));
        assertEquals(List.of(OVERWORLD, END, NETHER), dimensions(levelDat));
        await(() -> "fixer_basic".equals(host.client().m_231466_().levelName()));

        Path broken = saves.resolve("fixer_broken");
        Files.createDirectories(broken.resolve("entities"));
        // Text that is not NBT makes the basic fix fail with the corrupted NBT reason, which
        // brings up the Try Deep Fix button.
        Files.writeString(broken.resolve("level.dat"), "not nbt");
        openAndPressBasicFix("fixer_broken");
        await(() -> frame().contains("Failed to repair world corruption"));
        assertTrue(frame().stream().anyMatch(line -> line.startsWith("Failed to read level.dat (corrupted NBT)")));
        button("Try Deep Fix").m_5691_();
        await(() -> frame().contains("World corruption fixed successfully!"));
        // The deep fix moves the entities folder to entities_backup_fixer rather than deleting it,
        // then opens the world again.
        assertTrue(Files.isDirectory(broken.resolve("entities_backup_fixer")));
        assertFalse(Files.exists(broken.resolve("entities")));
        await(() -> "fixer_broken".equals(host.client().m_231466_().levelName()));
    }
}
