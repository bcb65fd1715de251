// Stand-in for FTB Quests' Chapter: a page of quests in a group, with its saved and synced data.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbquests.events.QuestProgressEventData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public class Chapter extends QuestObject {
    private final ChapterGroup group;
    private final List<Quest> quests = new ArrayList<>();

    public Chapter(long id, ChapterGroup group) {
        super(id);
        this.group = group;
    }

    public ChapterGroup getGroup() { return group; }

    public List<Quest> getQuests() { return quests; }

    public boolean hasAnyVisibleChildren() { return !quests.isEmpty(); }

    /**
     * Always white here, while FTB Quests picks the colour from the team's progress on the
     * chapter.
     */
    public Color4I getProgressColor(TeamData data, boolean dim) { return Color4I.WHITE; }

    public void onCompleted(QuestProgressEventData<?> data) {
    }

    public void writeData(CompoundTag nbt) {
    }

    public void readData(CompoundTag nbt) {
    }

    public void writeNetData(FriendlyByteBuf buffer) {
    }

    public void readNetData(FriendlyByteBuf buffer) {
    }

    public void fillConfigGroup(ConfigGroup config) {
    }
}
