/*
 * Carries a player's class change as a Forge player event: the class before and after, each held
 * as an Optional, and the cause of the change. Pre and Post share the constructor arguments and
 * accessors of the abstract base; only Pre is cancelable.
 */
package com.wellevo.linggango.class_api.event;

import com.wellevo.linggango.class_api.ClassDefinition;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/** Fired around a change of a player's class; {@link Pre} can be canceled. */
public abstract class ClassChangeEvent extends PlayerEvent {

    private final Optional<ClassDefinition> previous;
    private final Optional<ClassDefinition> next;
    private final Cause cause;

    /**
     * Four kinds of origin; listeners can branch on cause() to treat, say, a respec apart from a
     * selection.
     */
    public enum Cause {
        SELECTION,
        COMMAND,
        RESPEC,
        API
    }

    protected ClassChangeEvent(ServerPlayer player, Optional<ClassDefinition> previous, Optional<ClassDefinition> next, Cause cause) {
        super(player);
        this.previous = previous;
        this.next = next;
        this.cause = cause;
    }

    public ServerPlayer player() {
        // The cast succeeds because the only constructor takes a ServerPlayer and passes it to the
        // superclass.
        return (ServerPlayer) getEntity();
    }

    public Optional<ClassDefinition> previous() {
        return previous;
    }

    public Optional<ClassDefinition> next() {
        return next;
    }

    public Cause cause() {
        return cause;
    }

    /**
     * The annotation lets a listener cancel this event; Post carries no such mark and cannot be
     * canceled.
     */
    @Cancelable
    public static final class Pre extends ClassChangeEvent {

        public Pre(ServerPlayer player, Optional<ClassDefinition> previous, Optional<ClassDefinition> next, Cause cause) {
            super(player, previous, next, cause);
        }
    }

    public static final class Post extends ClassChangeEvent {

        public Post(ServerPlayer player, Optional<ClassDefinition> previous, Optional<ClassDefinition> next, Cause cause) {
            super(player, previous, next, cause);
        }
    }
}
