/*
 * Exercises ChapterMixin's handlers on chapter objects, passing each handler's name and arguments
 * to Handlers.call. ChapterMixin cannot be constructed directly, so chapter() uses ASM to define a
 * hidden nestmate subclass at run time whose constructor calls the private (long) constructor. The
 * single test carries one parent id through every stage. It is set through the config UI, used for
 * getGroup, written to and read back from NBT, and sent through a network buffer. Finally the
 * synced copy completes, and the sound reaching a team member is checked.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.StringConfig;
import dev.ftb.mods.ftbquests.events.QuestProgressEventData;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterGroup;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import example.Handlers;
import example.Host;
import io.netty.buffer.Unpooled;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;

class ChapterMixinTest {
    /** A chapter as the applied mixin makes it: ChapterMixin's own constructor is private, so a nestmate subclass calls it. */
    private static ChapterMixin chapter(long id) throws Throwable {
        // The slash-form internal name serves both as the superclass and as the prefix of the new
        // class name.
        String owner = Type.getInternalName(ChapterMixin.class);
        // COMPUTE_MAXS lets ASM work out the stack and local sizes, so the visitMaxs(0, 0) call
        // below only needs placeholder values.
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL, owner + "Applied", null, owner, null);
        MethodVisitor init = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "(J)V", null, null);
        init.visitCode();
        init.visitVarInsn(Opcodes.ALOAD, 0);
        // Slot 0 holds this, and the long id fills slots 1 and 2, so both are pushed before the
        // super constructor call.
        init.visitVarInsn(Opcodes.LLOAD, 1);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, owner, "<init>", "(J)V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(0, 0);
        init.visitEnd();
        // privateLookupIn grants private access into ChapterMixin. Defining the class as a
        // NESTMATE is what lets its INVOKESPECIAL reach the private constructor, and true asks for
        // it to be initialized.
        MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(ChapterMixin.class, MethodHandles.lookup())
                .defineHiddenClass(cw.toByteArray(), true, MethodHandles.Lookup.ClassOption.NESTMATE);
        // The constructor is looked up on the hidden class itself with a (long)void type, then
        // invoked with the id.
        return (ChapterMixin) lookup.findConstructor(lookup.lookupClass(), MethodType.methodType(void.class, long.class)).invoke(id);
    }

    /**
     * The CallbackInfo is not cancellable and is named after the method the handler hooks.
     */
    private static CallbackInfo ci(String name) { return new CallbackInfo(name, false); }

    @Test
    void parentIsEditedSavedAndSyncedGivesItsGroupAndTheCompletionSoundReachesTheTeam() throws Throwable {
        Host host = Host.get();
        ServerQuestFile file = new ServerQuestFile(host.server(), null);
        ChapterGroup group = new ChapterGroup(0x50L, false);
        // getGroup is overridden to return group 0x50 instead of the 0x51 passed in, so the later
        // group check shows the child's group comes from the parent's getGroup.
        Chapter parent = new Chapter(0x10L, new ChapterGroup(0x51L, true)) {
            @Override
            public ChapterGroup getGroup() { return group; }
        };
        ChapterMixin child = chapter(0x20L);
        file.add(parent);
        file.add(child);

        // Filling the config adds three string entries under "misc" in a fixed order: index 0 is
        // the parent and index 2 is the completion sound.
        ConfigGroup config = new ConfigGroup("chapter");
        Handlers.call(ChapterMixin.class, child, "onFillConfigGroup", config, ci("fillConfigGroup"));
        List<StringConfig> misc = config.getOrCreateSubgroup("misc").getValues();
        assertEquals(List.of("parent", "completed_title", "completed_sound"), misc.stream().map(v -> v.id).toList());
        // The string "10" yields parent id 0x10, so the config value is read as hex.
        misc.get(0).setCurrentValue("10");
        misc.get(0).applyValue();
        misc.get(2).setCurrentValue("minecraft:ui.toast.challenge_complete");
        misc.get(2).applyValue();
        // "20" is the child's own id 0x20. The assertions that follow still see 0x10, so naming a
        // chapter as its own parent is rejected and the earlier value is kept.
        misc.get(0).setCurrentValue("20");
        misc.get(0).applyValue();
        assertEquals(0x10L, child.wellevo$getParentChapterId());
        assertSame(parent, child.wellevo$getParentChapter());

        // The returnable callback starts empty; the handler fills it with the parent's group.
        CallbackInfoReturnable<Object> group1 = new CallbackInfoReturnable<>("getGroup", true);
        Handlers.call(ChapterMixin.class, child, "onGetGroup", group1);
        assertSame(group, group1.getReturnValue());

        CompoundTag nbt = new CompoundTag();
        Handlers.call(ChapterMixin.class, child, "onWriteData", nbt, ci("writeData"));
        // The id is stored as a 16-digit zero-padded hex string, so 0x10 becomes
        // "0000000000000010".
        assertEquals("0000000000000010", nbt.m_128461_("parent"));
        // A fresh chapter reading that tag must recover the same id.
        ChapterMixin loaded = chapter(0x30L);
        Handlers.call(ChapterMixin.class, loaded, "onReadData", nbt, ci("readData"));
        assertEquals(0x10L, loaded.wellevo$getParentChapterId());

        // The child writes to the buffer and a different chapter reads from it, so the writer and
        // reader must handle the same fields in the same order.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        Handlers.call(ChapterMixin.class, child, "onWriteNetData", buf, ci("writeNetData"));
        ChapterMixin synced = chapter(0x40L);
        Handlers.call(ChapterMixin.class, synced, "onReadNetData", buf, ci("readNetData"));
        assertEquals(0x10L, synced.wellevo$getParentChapterId());

        // The team has one online member, whose level records the sounds played to it.
        TeamData team = new TeamData(UUID.randomUUID(), file);
        ServerPlayer member = host.addPlayer("Member", 0);
        team.getOnlineMembers().add(member);
        Handlers.call(ChapterMixin.class, synced, "onOnCompleted", new QuestProgressEventData<>(team, synced), ci("onCompleted"));
        List<?> sounds = member.m_9236_().playedSounds();
        // The expected sound is the id given to completed_sound above, even though the completing
        // chapter received only the child's network data.
        assertEquals("minecraft:ui.toast.challenge_complete",
                ((SoundEvent) sounds.get(sounds.size() - 1)).m_11660_().toString());
    }
}
