/*
 * Shared fixture for the difficulty tests: it edits the mod's TOML files under the Forge config
 * directory and reloads them, registers a `probe <who>` command that records each argument in
 * PROBED, registers two Beast entity types, and adds players and Beasts to the overworld. set
 * keeps each edited file's first-seen text in ORIGINAL, and reset writes those texts back and
 * clears the map. reset also returns the saved and server-side difficulty to "normal" with setup
 * incomplete and chaos locked, broadcasts that, and clears Beasts, PROBED and the client's screen.
 * Tests call reset before and after each case so that no edit leaks between them.
 */
package com.wellevo.linggango.difficulty_enhancement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import com.mojang.brigadier.arguments.StringArgumentType;

import example.Host;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/** The difficulty tests' world: config edits, a probe command, a stand-in animal, and the reset after each test. */
public final class DifficultyTestWorld {
    public static final String COMMON = "difficulty_enhancement-common.toml";
    public static final String CLIENT = "difficulty_enhancement-client.toml";
    /** The lines the probe command was run with, as {@code probe <word>}. */
    public static final List<String> PROBED = new ArrayList<>();
    /**
     * Keyed by file name; putIfAbsent keeps only the text from before the first edit, so several
     * edits to one file still restore the pre-test text.
     */
    private static final Map<String, String> ORIGINAL = new HashMap<>();

    /** A plain animal of a kind the test registers. */
    public static class Beast extends Animal {
        public Beast(EntityType<? extends Animal> type, Level level) { super(type, level); }
    }

    /**
     * Registered when the class initialises, under ids test:beast and test:other_beast; the
     * blacklist test names the second one.
     */
    public static final EntityType<Beast> BEAST = register("beast");
    public static final EntityType<Beast> OTHER_BEAST = register("other_beast");

    private DifficultyTestWorld() {
    }

    static {
        // Runs once, at class load; `who` is a single word, and every execution appends it to
        // PROBED and returns 1.
        Host.get().server().m_129892_().m_82094_().register(Commands.m_82127_("probe")
                .then(Commands.m_82129_("who", StringArgumentType.word())
                        .executes(c -> { PROBED.add(c.getArgument("who", String.class)); return 1; })));
    }

    private static EntityType<Beast> register(String path) {
        EntityType<Beast> type = new EntityType<>(new ResourceLocation("test", path), Beast::new, Beast.class);
        ForgeRegistries.ENTITY_TYPES.register(type.id(), type);
        return type;
    }

    public static Host host() { return Host.get(); }

    public static ServerLevel overworld() { return Host.get().server().m_129783_(); }

    public static LinggangoEvents.DifficultySavedData data() { return LinggangoEvents.DifficultySavedData.get(overworld()); }

    /** The choice the selection screen sends to the server. */
    public static void choose(String id, boolean keepInventory) {
        LinggangoEvents.INSTANCE.sendToServer(new LinggangoEvents.DifficultyPacket(id, false, keepInventory));
    }

    /** A player who joins after the difficulty choice and has picked a class (class_enhancement's last setup stage). */
    public static ServerPlayer settledPlayer(String name) {
        ServerPlayer player = Host.get().addPlayer(name, 0);
        // Stage 2 is written under "linggango_setup_stage" in the persisted compound, the same key
        // the tests read back as the stage.
        player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128405_("linggango_setup_stage", 2);
        player.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(100);
        // Both values start at 100, the base the damage tests subtract from (for example a 5
        // doubled to 10 leaves 90).
        player.m_21153_(100f);
        return player;
    }

    public static Beast spawn(EntityType<Beast> type, double x, double y, double z, double maxHealth) {
        // The values are set before m_7967_ adds the entity, so joining handlers see maxHealth
        // already in place; a 10 reads back as 20 on torture.
        Beast beast = type.m_20615_(overworld());
        beast.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(maxHealth);
        beast.m_21153_((float) maxHealth);
        beast.m_6034_(x, y, z);
        overworld().m_7967_(beast);
        return beast;
    }

    /** Sets {@code key = value} in a section of a config file and reloads the mod's configs. */
    public static void set(String file, String section, String key, String value) {
        Path path = FMLPaths.CONFIGDIR.get().resolve(file);
        try {
            String text = Files.readString(path);
            ORIGINAL.putIfAbsent(file, text);
            // The section header must be present, because indexOf returns -1 otherwise and
            // substring(-1) throws.
            int at = text.indexOf("[" + section + "]");
            // Only the first `key = ` line at or after the header changes, and $1 keeps its
            // indentation; if the section lacks the key, a later section's line changes instead.
            // quoteReplacement keeps $ and \ in values literal, so "  autoSelectDifficulty =
            // false" becomes "  autoSelectDifficulty = true".
            text = text.substring(0, at) + text.substring(at).replaceFirst("(?m)^(\\s*)" + key + " = .*$",
                    "$1" + key + " = " + Matcher.quoteReplacement(value));
            Files.writeString(path, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The mod's configs are reloaded at once, so the next line of a test already sees the
        // edit.
        Host.get().reloadConfigs("difficulty_enhancement");
    }

    /** Puts back the configs, the fresh world (no difficulty chosen) and the client's view of it. */
    public static void reset() {
        try {
            for (Map.Entry<String, String> e : ORIGINAL.entrySet()) Files.writeString(FMLPaths.CONFIGDIR.get().resolve(e.getKey()), e.getValue());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A reload happens only when at least one file was written back.
        if (!ORIGINAL.isEmpty()) Host.get().reloadConfigs("difficulty_enhancement");
        ORIGINAL.clear();
        LinggangoEvents.DifficultySavedData data = data();
        data.difficultyId = "normal";
        data.setupComplete = false;
        data.chaosUnlocked = false;
        LinggangoEvents.serverSideDifficulty = "normal";
        LinggangoEvents.INSTANCE.send(PacketDistributor.ALL.noArg(), new LinggangoEvents.DifficultyPacket("normal", false));
        // Game rule f_46133_ goes back to false because one screen test sets it to true.
        overworld().m_7654_().m_129900_().m_46170_(GameRules.f_46133_).m_46246_(false, overworld().m_7654_());
        // Beasts are removed so that leftovers from one test can't join another test's herd or
        // distance checks.
        overworld().entities().removeIf(e -> e instanceof Beast);
        PROBED.clear();
        Host.get().client().m_91152_(null);
    }
}
