/*
 * Answers every class_api query by turning class_enhancement's PlayerClass records into
 * ClassDefinition objects, building a new one on each call. Assignment delegates to the selection
 * packet's logic, while clearing happens here: a cancellable Pre event, removal of the saved
 * entry, marking the data dirty, reapplying attributes, then a Post event. Respec chains that
 * clear with reopening the selection menu.
 */
package com.wellevo.linggango.class_enhancement;

import com.wellevo.linggango.class_api.AttributeEntry;
import com.wellevo.linggango.class_api.ClassApi;
import com.wellevo.linggango.class_api.ClassDefinition;
import com.wellevo.linggango.class_api.SkillState;
import com.wellevo.linggango.class_api.event.ClassAvailabilityEvent;
import com.wellevo.linggango.class_api.event.ClassChangeEvent;
import com.wellevo.linggango.class_api.feature.SkillControl;
import com.wellevo.linggango.class_enhancement.client.ClientAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.PacketDistributor;

/**
 * class_api's provider, answered from class_enhancement's classes: the catalog is {@link
 * ClassEnhancement#CLASSES}, a server player's class is the saved one and a client player's the synced
 * one. class_enhancement has no skills, so skill answers are the inert ones.
 */
final class ClassApiProvider implements ClassApi.Provider {
    /**
     * Every definition gets this same color.
     */
    private static final int COLOR = 0x9AA3C4;

    /** The class as class_api describes it. */
    static ClassDefinition definition(ClassEnhancement.PlayerClass pc) {
        // Each attribute maps to a double array: index 0 is the amount, index 1 the position in
        // ClassEnhancement.OPERATIONS, truncated to int; {2.5, 1} becomes amount 2.5 with
        // OPERATIONS[1].
        List<AttributeEntry> attributes = new ArrayList<>();
        pc.attributeEntries.forEach((attr, data) -> attributes.add(new AttributeEntry(attr, data[0], ClassEnhancement.OPERATIONS[(int) data[1]])));
        List<Component> stats = new ArrayList<>();
        // The isEmpty check matters because splitting an empty string yields one empty line; with
        // it, no stats gives an empty list.
        if (!pc.statsInfo.isEmpty()) for (String line : pc.statsInfo.split("\n")) stats.add(Component.m_237115_(line));
        // The position passed is the class's index in CLASSES, or -1 if it is not there;
        // List.copyOf gives the definition its own unmodifiable lists and throws on any null
        // element.
        return new ClassDefinition(pc.id, Component.m_237115_(pc.displayName), Component.m_237115_(pc.description), pc.icon, COLOR,
                ClassEnhancement.CLASSES.indexOf(pc), List.of(), stats, attributes, pc.mainHandItem, pc.offHandItem,
                List.copyOf(pc.armorItems), List.copyOf(pc.inventoryItems), List.copyOf(pc.commands), Optional.empty(), List.of(),
                new CompoundTag(), false, 0.0);
    }

    static Optional<ClassDefinition> definition(String id) {
        // A null id is handled before the map lookup, so it and any unknown id both give an empty
        // Optional.
        ClassEnhancement.PlayerClass pc = id == null ? null : ClassEnhancement.CLASS_MAP.get(id);
        return pc == null ? Optional.empty() : Optional.of(definition(pc));
    }

    /** Asks class_api listeners whether this class is offered to the player (they may lock or hide it). */
    static ClassAvailabilityEvent offer(ServerPlayer player, ClassEnhancement.PlayerClass pc) {
        // Listeners get a fresh definition; the event is returned so the caller reads what they
        // decided.
        ClassAvailabilityEvent event = new ClassAvailabilityEvent(player, definition(pc));
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    @Override
    public List<ClassDefinition> classes(boolean client) {
        List<ClassDefinition> out = new ArrayList<>();
        // The loop runs over a snapshot of CLASSES; the client flag is not used, so both sides get
        // the same catalog.
        for (ClassEnhancement.PlayerClass pc : new ArrayList<>(ClassEnhancement.CLASSES)) out.add(definition(pc));
        return out;
    }

    /**
     * The client flag is not used here either; a null or unknown id gives an empty Optional.
     */
    @Override
    public Optional<ClassDefinition> find(String id, boolean client) { return definition(id); }

    @Override
    public String idOf(Player player) {
        // A ServerPlayer reads its server level's saved data by UUID; any other Player gets the
        // local client's synced id.
        String id = player instanceof ServerPlayer sp
                ? ClassEnhancement.ClassSavedData.get(sp.m_284548_()).playerClasses.get(sp.m_20148_())
                : ClientAccess.clientClassId;
        // A player with no class is reported as an empty string, never null.
        return id == null ? "" : id;
    }

    @Override
    public boolean assign(ServerPlayer player, String classId, boolean giveKit) {
        ClassEnhancement.PlayerClass pc = ClassEnhancement.CLASS_MAP.get(classId);
        // An unknown id fails without calling selectClass; otherwise selectClass's own result is
        // returned, with cause API.
        return pc != null && ClassEnhancement.ClassSelectionPacket.selectClass(player, pc, ClassChangeEvent.Cause.API, giveKit);
    }

    /**
     * API clears use cause API; respec passes RESPEC instead.
     */
    @Override
    public boolean clear(ServerPlayer player) { return clear(player, ClassChangeEvent.Cause.API); }

    private boolean clear(ServerPlayer player, ClassChangeEvent.Cause cause) {
        ClassEnhancement.ClassSavedData data = ClassEnhancement.ClassSavedData.get(player.m_284548_());
        // previous is looked up before the presence check; for a player with no class it is simply
        // empty.
        Optional<ClassDefinition> previous = definition(data.playerClasses.get(player.m_20148_()));
        // Returns false, leaving the data untouched, when the player has no class or a listener
        // cancels Pre, which makes post return true.
        if (!data.playerClasses.containsKey(player.m_20148_())
                || MinecraftForge.EVENT_BUS.post(new ClassChangeEvent.Pre(player, previous, Optional.empty(), cause))) return false;
        data.playerClasses.remove(player.m_20148_());
        // Marks the saved data dirty so the removal is written to disk.
        data.m_77762_();
        // Reapplied after removal, so attributes are computed with no class stored for the player.
        ClassEnhancement.applyClassAttributes(player);
        // Post fires only after the removal has gone through.
        MinecraftForge.EVENT_BUS.post(new ClassChangeEvent.Post(player, previous, Optional.empty(), cause));
        return true;
    }

    /** Clears the class and offers the selection again. */
    @Override
    public boolean respec(ServerPlayer player) {
        // The selection menu reopens only when the clear succeeded.
        if (!clear(player, ClassChangeEvent.Cause.RESPEC)) return false;
        openSelection(player);
        return true;
    }

    @Override
    public void openSelection(ServerPlayer player) {
        // Sent to this one player only, through the mod's network channel.
        ClassEnhancement.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new ClassEnhancement.OpenClassMenuPacket(true));
    }

    /**
     * Always NONE, whatever the player.
     */
    @Override
    public SkillState skillState(Player player) { return SkillState.NONE; }

    @Override
    public SkillControl skill(ServerPlayer player) { return SkillControl.NONE; }
}
