/*
 * Repairs a world save on disk by editing level.dat as NBT and, in the deep repair, by moving
 * folders aside. fixLevelDat rebuilds the Data compound from a fixed list of tags and adds vanilla
 * End and Nether dimension entries where they are absent. checkAndFixDimensions only adds those
 * entries, and getMissingDimensions reports which are absent without writing. runDeepFix calls
 * fixLevelDat, then renames the entities and serverconfig folders to backup names. fixedDimensions
 * and wasLevelDatCleaned are static and reset at the start of each fixLevelDat call.
 */
package com.wellevo.linggango.world_corruption_fixer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

/**
 * File-level repairs of a world save. Each write first copies level.dat to level.dat.backup_fixer
 * beside it, except a level.dat that a fix already stripped.
 */
public class WorldFixerCore {
    /**
     * Names the dimensions that the latest fixLevelDat added to the rebuilt data, End before
     * Nether.
     */
    public static List<String> fixedDimensions = new ArrayList<>();
    /**
     * Set to true only after fixLevelDat has written the rebuilt file.
     */
    public static boolean wasLevelDatCleaned = false;

    public static List<String> getMissingDimensions(File levelDat) {
        List<String> missing = new ArrayList<>();
        // An absent or unreadable file, a parse error, or a missing Data, WorldGenSettings or
        // dimensions level all give an empty list, the same answer as for a world with both
        // entries.
        if (!levelDat.exists() || !levelDat.canRead()) return missing;
        try {
            CompoundTag rootTag = NbtIo.m_128937_(levelDat);
            if (rootTag.m_128441_("Data")) {
                CompoundTag data = rootTag.m_128469_("Data");
                if (data.m_128441_("WorldGenSettings")) {
                    CompoundTag worldGen = data.m_128469_("WorldGenSettings");
                    if (worldGen.m_128441_("dimensions")) {
                        CompoundTag dimensions = worldGen.m_128469_("dimensions");
                        if (!dimensions.m_128441_("minecraft:the_end")) missing.add("minecraft:the_end");
                        if (!dimensions.m_128441_("minecraft:the_nether")) missing.add("minecraft:the_nether");
                    }
                }
            }
        } catch (Exception ignored) {}
        return missing;
    }

    /**
     * fixLevelDat drops every other tag under Data, and isStripped checks Data against this same
     * list.
     */
    private static final List<String> TAGS_TO_KEEP = List.of(
            "allowCommands", "GameRules", "Difficulty", "DifficultyLocked",
            "GameType", "hardcore", "LevelName", "Player", "DayTime", "Time", "WorldGenSettings");

    /** True when level.dat reads and its Data holds only kept tags, as a file that a run rewrote does. */
    private static boolean isStripped(File levelDat) {
        // Any read error counts as not stripped, which makes fixLevelDat take a fresh backup.
        try { return TAGS_TO_KEEP.containsAll(NbtIo.m_128937_(levelDat).m_128469_("Data").m_128431_()); }
        catch (Exception e) { return false; }
    }

    public static String fixLevelDat(File levelDat) {
        // Reset first, so a run that returns early leaves both at their empty values.
        fixedDimensions.clear(); wasLevelDatCleaned = false;
        if (!levelDat.exists()) return "level.dat file not found at: " + levelDat.getPath();
        if (!levelDat.canRead()) return "Cannot read level.dat file. Check file permissions.";
        // The checks run in order (exists, readable, writable), and the first one that fails gives
        // the returned message. That message lacks "SUCCESS", so the client shows it as a failure.
        if (!levelDat.canWrite()) return "Cannot write to level.dat file. Check file permissions.";

        // REPLACE_EXISTING means each run overwrites the previous backup with the file as it stood
        // just before this run, unless an earlier run already stripped the file: then the backup
        // still holding the dropped tags is kept.
        File backup = new File(levelDat.getParentFile(), "level.dat.backup_fixer");
        // If the copy throws, the run ends here and level.dat is left as it was.
        try { if (!backup.exists() || !isStripped(levelDat)) Files.copy(levelDat.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING); }
        catch (Exception e) { return "Failed to create backup: " + e.getMessage(); }

        CompoundTag rootTag;
        // Parsing comes after the backup, so a file that will not parse has still been copied
        // aside.
        try { rootTag = NbtIo.m_128937_(levelDat); }
        catch (Exception e) { return "Failed to read level.dat (corrupted NBT): " + e.getMessage(); }

        // Rebuild Data from a minimal set of kept tags
        if (rootTag.m_128441_("Data")) {
            CompoundTag oldData = rootTag.m_128469_("Data");
            CompoundTag newData = new CompoundTag();

            // Tags missing from the old Data are skipped, so a Data holding only LevelName and a
            // stray tag yields a compound with just LevelName.
            for (String tagName : TAGS_TO_KEEP) {
                if (oldData.m_128441_(tagName)) {
                    Tag tagValue = oldData.m_128423_(tagName);
                    if (tagValue != null) newData.m_128365_(tagName, tagValue.m_6426_());
                }
            }

            // Only inject missing End and Nether dimensions
            if (newData.m_128441_("WorldGenSettings")) {
                CompoundTag worldGen = newData.m_128469_("WorldGenSettings");
                // A WorldGenSettings with no dimensions compound gets nothing injected.
                if (worldGen.m_128441_("dimensions")) {
                    CompoundTag dimensions = worldGen.m_128469_("dimensions");
                    if (!dimensions.m_128441_("minecraft:the_end")) {
                        dimensions.m_128365_("minecraft:the_end", createVanillaEndDimension());
                        fixedDimensions.add("minecraft:the_end");
                    }
                    if (!dimensions.m_128441_("minecraft:the_nether")) {
                        dimensions.m_128365_("minecraft:the_nether", createVanillaNetherDimension());
                        fixedDimensions.add("minecraft:the_nether");
                    }
                }
            }

            // Only Data is replaced in the root read from disk, so root tags outside Data are
            // kept.
            rootTag.m_128365_("Data", newData);

            try { NbtIo.m_128944_(rootTag, levelDat); }
            catch (Exception e) {
                // If the write fails, the backup taken above is copied back over level.dat. If
                // that copy also fails the message says so; otherwise the write error is returned.
                try { Files.copy(backup.toPath(), levelDat.toPath(), StandardCopyOption.REPLACE_EXISTING); }
                catch (Exception restoreException) { return "Failed to write and restore backup: " + e.getMessage(); }
                return "Failed to write repaired data: " + e.getMessage();
            }
            wasLevelDatCleaned = true;
            return "SUCCESS";
        }
        // A root with no Data is left untouched and reported as NO_CORRUPTION, which the client
        // counts as success.
        return "NO_CORRUPTION";
    }

    /**
     * Builds a new compound on every call, so each inserted entry is a separate object.
     */
    private static CompoundTag createVanillaEndDimension() {
        CompoundTag vanillaEnd = new CompoundTag(); vanillaEnd.m_128359_("type", "minecraft:the_end");
        CompoundTag generator = new CompoundTag(); generator.m_128359_("type", "minecraft:noise"); generator.m_128359_("settings", "minecraft:end");
        CompoundTag biomeSource = new CompoundTag(); biomeSource.m_128359_("type", "minecraft:the_end");
        generator.m_128365_("biome_source", biomeSource); vanillaEnd.m_128365_("generator", generator);
        return vanillaEnd;
    }

    private static CompoundTag createVanillaNetherDimension() {
        CompoundTag vanillaNether = new CompoundTag(); vanillaNether.m_128359_("type", "minecraft:the_nether");
        CompoundTag generator = new CompoundTag(); generator.m_128359_("type", "minecraft:noise"); generator.m_128359_("settings", "minecraft:nether");
        CompoundTag biomeSource = new CompoundTag(); biomeSource.m_128359_("type", "minecraft:multi_noise"); biomeSource.m_128359_("preset", "minecraft:nether");
        generator.m_128365_("biome_source", biomeSource); vanillaNether.m_128365_("generator", generator);
        return vanillaNether;
    }

    public static void checkAndFixDimensions(File levelDat) {
        // Returns without a word when the file cannot be read or written; any later error is only
        // printed.
        if (!levelDat.exists() || !levelDat.canRead() || !levelDat.canWrite()) return;
        try {
            CompoundTag rootTag = NbtIo.m_128937_(levelDat);
            if (rootTag.m_128441_("Data")) {
                CompoundTag data = rootTag.m_128469_("Data");
                if (data.m_128441_("WorldGenSettings")) {
                    CompoundTag worldGen = data.m_128469_("WorldGenSettings");
                    if (worldGen.m_128441_("dimensions")) {
                        CompoundTag dimensions = worldGen.m_128469_("dimensions");
                        boolean changed = false;
                        if (!dimensions.m_128441_("minecraft:the_end")) { dimensions.m_128365_("minecraft:the_end", createVanillaEndDimension()); changed = true; }
                        if (!dimensions.m_128441_("minecraft:the_nether")) { dimensions.m_128365_("minecraft:the_nether", createVanillaNetherDimension()); changed = true; }
                        // The file is rewritten, and the backup replaced, only when at least one
                        // entry was added, so a world that already has both keeps its earlier
                        // backup.
                        if (changed) {
                            File backup = new File(levelDat.getParentFile(), "level.dat.backup_fixer");
                            // The copy comes from disk before the write, so the backup holds the
                            // file without the injected entries; no isStripped check is made here.
                            Files.copy(levelDat.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            NbtIo.m_128944_(rootTag, levelDat);
                        }
                    }
                }
            }
        } catch (Exception e) { System.out.println("[WorldFixer] Failed to auto-check dimensions: " + e.getMessage()); }
    }

    private static void deleteDirectory(File file) {
        // listFiles gives null for a plain file, so recursion stops at files; the results of
        // delete are not checked.
        File[] contents = file.listFiles();
        if (contents != null) { for (File f : contents) deleteDirectory(f); }
        file.delete();
    }

    public static String runDeepFix(File worldDir) {
        StringBuilder result = new StringBuilder();
        // The level.dat result comes first and the folder outcomes follow, e.g. "LevelDat: SUCCESS
        // | Entities wiped! Configs wiped! ".
        File levelDat = new File(worldDir, "level.dat"); String levelFix = fixLevelDat(levelDat); result.append("LevelDat: ").append(levelFix).append(" | ");
        File entitiesDir = new File(worldDir, "entities");
        // The entities folder is renamed to entities_backup_fixer, not deleted. Any earlier folder
        // of that name is removed first so the rename has a free target. A failed rename is noted
        // and the run continues.
        if (entitiesDir.exists() && entitiesDir.isDirectory()) { File backupEntities = new File(worldDir, "entities_backup_fixer"); if (backupEntities.exists()) deleteDirectory(backupEntities); if (entitiesDir.renameTo(backupEntities)) result.append("Entities wiped! "); else result.append("Failed to wipe entities. "); } else { result.append("No entities folder found. "); }
        File configDir = new File(worldDir, "serverconfig");
        // Same move for serverconfig, except that a missing folder adds nothing to the result.
        if (configDir.exists() && configDir.isDirectory()) { File backupConfig = new File(worldDir, "serverconfig_backup_fixer"); if (backupConfig.exists()) deleteDirectory(backupConfig); if (configDir.renameTo(backupConfig)) result.append("Configs wiped! "); else result.append("Failed to wipe configs. "); }
        return result.toString();
    }
}
