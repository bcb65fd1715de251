/*
 * Adds four pieces of per-chapter state to FTB Quests chapters: a parent chapter id, an expanded
 * flag, a completion title and a completion sound. The parent id, title and sound are written to
 * NBT, sent over the network and editable in the chapter's config screen. The expanded flag is
 * kept only in memory. A chapter with a parent reports its parent's group, and completing a
 * chapter plays its configured sound for each online team member. A parent id of 0 means top level
 * throughout.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import com.wellevo.linggango.wellevo_ftb_quest_additions.util.ChapterAccess;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.events.QuestProgressEventData;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterGroup;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Chapter.class, remap = false)
public abstract class ChapterMixin extends QuestObject implements ChapterAccess {

    /**
     * Matches an empty string or hex digits only; it validates the parent field in the editor.
     */
    @Unique
    private static final Pattern HEX_STRING = Pattern.compile("^([a-fA-F0-9]+)?$");
    /**
     * A per-thread set of chapter ids whose getGroup call is in progress. A parent chain that
     * loops back stops here instead of recursing until the stack overflows.
     */
    @Unique
    private static final ThreadLocal<Set<Long>> wellevo$gettingGroup = ThreadLocal.withInitial(HashSet::new);

    @Unique
    private long wellevo_ftb_quest_additions$parentChapterId = 0L;

    /**
     * Starts collapsed. No save or network method writes it, so a new chapter object always starts
     * collapsed.
     */
    @Unique
    private boolean wellevo_ftb_quest_additions$childrenExpanded = false;

    @Unique
    private String wellevo_ftb_quest_additions$completedTitle = "";

    @Unique
    private String wellevo_ftb_quest_additions$completedSound = "";

    private ChapterMixin(long id) { super(id); }

    @Override
    public long wellevo$getParentChapterId() { return wellevo_ftb_quest_additions$parentChapterId; }

    @Override
    public void wellevo$setParentChapterId(long id) { wellevo_ftb_quest_additions$parentChapterId = id; }

    @Override
    public boolean wellevo$areChildrenExpanded() { return wellevo_ftb_quest_additions$childrenExpanded; }

    @Override
    public void wellevo$setChildrenExpanded(boolean expanded) { wellevo_ftb_quest_additions$childrenExpanded = expanded; }

    @Override
    @Nullable
    public Chapter wellevo$getParentChapter() {
        // Zero means no parent. An id that resolves to nothing, or to something other than a
        // chapter, also yields null.
        if (wellevo_ftb_quest_additions$parentChapterId == 0L) return null;
        QuestObject object = getQuestFile().get(wellevo_ftb_quest_additions$parentChapterId);
        return object instanceof Chapter ? (Chapter) object : null;
    }

    @Override
    public String wellevo$getCompletedTitle() { return wellevo_ftb_quest_additions$completedTitle; }

    @Inject(method = "getGroup", at = @At("HEAD"), cancellable = true)
    private void onGetGroup(CallbackInfoReturnable<ChapterGroup> cir) {
        long id = this.id;
        // Id 0 is skipped, which leaves the original getGroup result.
        if (id == 0L) {
            return;
        }
        // Guard against parent cycles recursing forever
        Set<Long> visited = wellevo$gettingGroup.get();
        // An id already in the set means a cycle, so the chapter's own group is used. Example
        // A→B→A: A asks B, B asks A, A finds itself and returns its own group, so both resolve to
        // A's own group.
        if (!visited.add(id)) return;
        try {
            Chapter parent = wellevo$getParentChapter();
            if (parent != null) {
                cir.setReturnValue(parent.getGroup());
            }
        } finally {
            // Removed in finally so that an exception cannot leave the id marked and break later
            // getGroup calls on this thread.
            visited.remove(id);
        }
    }

    @Inject(method = "onCompleted", at = @At("HEAD"))
    private void onOnCompleted(QuestProgressEventData<?> data, CallbackInfo ci) {
        // An empty sound id means no sound is configured.
        if (wellevo_ftb_quest_additions$completedSound.isEmpty()) return;

        ResourceLocation loc = ResourceLocation.m_135820_(wellevo_ftb_quest_additions$completedSound);
        // A value that yields no location is ignored without playing anything.
        if (loc == null) return;

        SoundEvent sound = SoundEvent.m_262824_(loc);

        // The sound is played once for each online member of the completing team, with the MASTER
        // source and 1.0 for both final values.
        for (ServerPlayer player : data.getTeamData().getOnlineMembers()) {
            player.m_9236_().m_6263_(
                    null,
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    sound,
                    SoundSource.MASTER,
                    1.0F, 1.0F
            );
        }
    }

    @Inject(method = "writeData", at = @At("RETURN"))
    private void onWriteData(CompoundTag nbt, CallbackInfo ci) {
        // Default values are left out of NBT, and readData treats a missing key as its default, so
        // files without these keys load unchanged.
        if (wellevo_ftb_quest_additions$parentChapterId != 0L) {
            nbt.m_128359_("parent", QuestObjectBase.getCodeString(wellevo_ftb_quest_additions$parentChapterId));
        }
        if (!wellevo_ftb_quest_additions$completedTitle.isEmpty()) {
            nbt.m_128359_("completed_title", wellevo_ftb_quest_additions$completedTitle);
        }
        if (!wellevo_ftb_quest_additions$completedSound.isEmpty()) {
            nbt.m_128359_("completed_sound", wellevo_ftb_quest_additions$completedSound);
        }
    }

    @Inject(method = "readData", at = @At("RETURN"))
    private void onReadData(CompoundTag nbt, CallbackInfo ci) {
        // The parent is stored as a hex code string; an unparseable value falls back to 0, which
        // makes the chapter top level.
        wellevo_ftb_quest_additions$parentChapterId = nbt.m_128441_("parent")
                ? QuestObjectBase.parseHexId(nbt.m_128461_("parent")).orElse(0L) : 0L;
        wellevo_ftb_quest_additions$completedTitle = nbt.m_128441_("completed_title")
                ? nbt.m_128461_("completed_title") : "";
        wellevo_ftb_quest_additions$completedSound = nbt.m_128441_("completed_sound")
                ? nbt.m_128461_("completed_sound") : "";
    }

    @Inject(method = "writeNetData", at = @At("RETURN"))
    private void onWriteNetData(FriendlyByteBuf buffer, CallbackInfo ci) {
        // This order must match onReadNetData exactly: parent id, title, then sound.
        buffer.writeLong(wellevo_ftb_quest_additions$parentChapterId);
        buffer.m_130070_(wellevo_ftb_quest_additions$completedTitle);
        buffer.m_130070_(wellevo_ftb_quest_additions$completedSound);
    }

    @Inject(method = "readNetData", at = @At("RETURN"))
    private void onReadNetData(FriendlyByteBuf buffer, CallbackInfo ci) {
        wellevo_ftb_quest_additions$parentChapterId = buffer.readLong();
        // Strings are read with a limit of 32767.
        wellevo_ftb_quest_additions$completedTitle = buffer.m_130136_(32767);
        wellevo_ftb_quest_additions$completedSound = buffer.m_130136_(32767);
    }

    @Inject(method = "fillConfigGroup", at = @At("RETURN"))
    private void onFillConfigGroup(ConfigGroup config, CallbackInfo ci) {
        // The fields go into the chapter editor's misc subgroup, which is created if it does not
        // exist.
        ConfigGroup misc = config.getOrCreateSubgroup("misc").setNameKey("ftbquests.quest.misc");
        misc.addString("parent", QuestObjectBase.getCodeString(wellevo_ftb_quest_additions$parentChapterId),
                v -> {
                    long id = QuestObjectBase.parseHexId(v).orElse(0L);
                    // Only direct self-reference is rejected here, and the old value is kept.
                    // Longer cycles are handled by the getGroup guard.
                    if (id != this.id) wellevo_ftb_quest_additions$parentChapterId = id;
                }, "", HEX_STRING);
        misc.addString("completed_title", wellevo_ftb_quest_additions$completedTitle,
                v -> wellevo_ftb_quest_additions$completedTitle = v, "");
        misc.addString("completed_sound", wellevo_ftb_quest_additions$completedSound,
                v -> wellevo_ftb_quest_additions$completedSound = v, "");
    }
}
