// Stand-in for FTB Quests' ServerQuestFile: the server's quest book and the folder it is read from.
package dev.ftb.mods.ftbquests.quest;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public class ServerQuestFile extends BaseQuestFile {
    public static final LevelResource FTBQUESTS_DATA = new LevelResource("ftbquests");
    public static ServerQuestFile INSTANCE;
    public final MinecraftServer server;
    private final Path folder;

    public ServerQuestFile(MinecraftServer server, Path folder) {
        this.server = server;
        this.folder = folder;
    }

    public Path getFolder() { return folder; }

    @Override
    public boolean isServerSide() { return true; }
}
