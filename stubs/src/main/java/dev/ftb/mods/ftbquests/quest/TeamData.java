// Stand-in for FTB Quests' TeamData: one team's quest progress and when it is saved.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import dev.ftb.mods.ftblibrary.snbt.SNBTCompoundTag;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import net.minecraft.server.level.ServerPlayer;

public class TeamData {
    private final UUID teamId;
    private final BaseQuestFile file;
    private boolean shouldSave;
    private final Long2LongMap started = new Long2LongOpenHashMap();
    private final Long2LongMap completed = new Long2LongOpenHashMap();
    private final List<ServerPlayer> onlineMembers = new ArrayList<>();

    public TeamData(UUID teamId, BaseQuestFile file) {
        this.teamId = teamId;
        this.file = file;
    }

    public BaseQuestFile getFile() { return file; }

    public List<ServerPlayer> getOnlineMembers() { return onlineMembers; }

    public SNBTCompoundTag serializeNBT() {
        SNBTCompoundTag tag = new SNBTCompoundTag();
        tag.m_128359_("uuid", teamId.toString());
        return tag;
    }

    /**
     * Does nothing in this stub, while FTB Quests saves the team's data when it is marked as
     * changed.
     */
    public void saveIfChanged() {
    }

    public void markTaskCompleted(long taskId, ServerPlayer player) {
    }

    public void setStarted(long id, Date time) {
        if (time == null) started.remove(id);
        else started.put(id, time.getTime());
    }

    public void setCompleted(long id, Date time) {
        if (time == null) completed.remove(id);
        else completed.put(id, time.getTime());
    }

    public boolean isStarted(QuestObject object) { return started.containsKey(object.id); }

    public boolean isCompleted(QuestObject object) { return completed.containsKey(object.id); }

    public boolean canStartTasks(Quest quest) { return true; }

    /**
     * Always true in this stub, while FTB Quests checks each of the quest's dependencies.
     */
    public boolean areDependenciesComplete(Quest quest) { return true; }

    public int getRelativeProgress(QuestObject object) { return isCompleted(object) ? 100 : 0; }

    public boolean hasUnclaimedRewards(UUID player, QuestObject object) { return false; }
}
