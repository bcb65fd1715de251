package com.wellevo.linggango.class_api.event;

import com.wellevo.linggango.class_api.ClassDefinition;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Fired for a player and a class so listeners may lock or hide that class for the player. */
public final class ClassAvailabilityEvent extends PlayerEvent {

    private final ClassDefinition definition;
    /**
     * Null means unlocked; both locked() and lockReason() read this field.
     */
    private Component lockReason;
    /**
     * Hiding cannot be undone; this event has no way to unhide a class.
     */
    private boolean hidden;

    public ClassAvailabilityEvent(ServerPlayer player, ClassDefinition definition) {
        super(player);
        this.definition = definition;
    }

    public ServerPlayer player() {
        // The constructor takes only a ServerPlayer, so this cast always holds.
        return (ServerPlayer) getEntity();
    }

    public ClassDefinition definition() {
        return definition;
    }

    /** Locks this class for the player with the given reason. A later lock overwrites the reason. */
    public void lock(Component reason) {
        this.lockReason = reason;
    }

    /** Marks this class hidden for the player. */
    public void hide() {
        this.hidden = true;
    }

    public boolean locked() {
        return lockReason != null;
    }

    public Optional<Component> lockReason() {
        return Optional.ofNullable(lockReason);
    }

    public boolean hidden() {
        return hidden;
    }
}
