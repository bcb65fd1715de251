package com.wellevo.linggango.linggango_tweaks.questguard;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.slf4j.Logger;

/**
 * Keeps the FTB Quests quest files sealed at rest.
 *
 * <p>Quest files under {@code ftbquests/quests/} may be stored sealed using the scheme in
 * {@link QuestCrypt}. This class is the decision point: it says which files are quest files, opens one into
 * ordinary SNBT for FTB Quests to read, and seals one on the way back out.
 *
 * <p>Sealing changes only the on-disk form of the files; FTB Quests still reads the same SNBT it always
 * has.
 */
public final class QuestGuard {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * True once any sealed file has been opened by this process. From then on every later write of a quest
     * file in this process is sealed to match.
     */
    private static volatile boolean sealed = false;

    private QuestGuard() {}

    /** True once this process has opened a sealed quest file. */
    public static boolean isSealed() {
        return sealed;
    }

    /** A quest chapter file is the only path in here that is ever sealed. */
    private static boolean isQuestFile(Path path) {
        // Backslashes are turned into slashes so Windows paths match too. For example,
        // "config/ftbquests/quests/a.snbt" matches, while a bare "ftbquests/quests/a.snbt" has no
        // leading slash and does not.
        String normalised = path.toString().replace('\\', '/');
        return normalised.contains("/ftbquests/quests/") && normalised.endsWith(".snbt");
    }

    /**
     * Reads a file whose contents may or may not be sealed and returns the plaintext lines.
     *
     * <p>This is safe on a file that was never sealed: an unsealed file is returned exactly as it was read.
     * Any path that is not a quest file yields {@code null}.
     *
     * @return the plaintext lines, or {@code null} if the path is not a quest file, the file cannot be read
     *         or a sealed file will not open
     */
    public static List<String> unseal(Path path) {
        if (!isQuestFile(path)) {
            return null;
        }
        List<String> lines;
        try {
            // Bytes that are not valid UTF-8 also throw an IOException here and give null.
            lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null; // absent or unreadable: let FTB Quests take its own course
        }

        try {
            if (!QuestCrypt.looksEncrypted(lines)) {
                return lines; // unsealed: pass the real file through verbatim
            }
            List<String> plain = QuestCrypt.decrypt(lines);
            if (plain == null) {
                LOGGER.error("{} is sealed but will not open; the file is damaged or was built with another key", path);
                return null;
            }
            // This is set only after a successful open, so a file that is damaged or plain never
            // switches later writes to sealed.
            sealed = true;
            return plain;
        } catch (Exception e) {
            LOGGER.error("Failed to open sealed quest file {}", path, e);
            return null;
        }
    }

    /**
     * Whether FTB Quests' write of {@code path} should be sealed instead, which is whenever this process
     * has opened a sealed file. Only quest files qualify.
     */
    public static boolean shouldSeal(Path path) {
        // Until a sealed file has been read, every write stays plain, so a pack with plain quest
        // files keeps them plain.
        return sealed && isQuestFile(path);
    }

    /**
     * Seals {@code lines} to the quest file at {@code path}, creating its directory if needed.
     *
     * @return true if the sealed file was written
     */
    public static boolean seal(Path path, List<String> lines) {
        try {
            // A bare file name has no parent; the exception that results is caught below and seal
            // returns false.
            if (Files.notExists(path.getParent())) {
                Files.createDirectories(path.getParent());
            }
            // The whole sealed text is written as a single line.
            Files.write(path, List.of(QuestCrypt.encrypt(lines)), StandardCharsets.UTF_8);
            return true;
        } catch (Exception e) {
            LOGGER.error("Failed to write sealed quest file {}", path, e);
            return false;
        }
    }
}
