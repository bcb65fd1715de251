/*
 * Bundles a server player, that player's class definition and the skill being used into a
 * cancelable Forge player event. All three values are set once in the constructor and only read
 * afterwards.
 */
package com.wellevo.linggango.class_api.event;

import com.wellevo.linggango.class_api.ClassDefinition;
import com.wellevo.linggango.class_api.SkillDefinition;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

/** Fired when a player activates a class skill; cancel to prevent the activation. */
@Cancelable
public final class SkillActivateEvent extends PlayerEvent {

    private final ClassDefinition definition;
    private final SkillDefinition skill;

    public SkillActivateEvent(ServerPlayer player, ClassDefinition definition, SkillDefinition skill) {
        super(player);
        this.definition = definition;
        this.skill = skill;
    }

    public ServerPlayer player() {
        // The cast succeeds because the only constructor accepts a ServerPlayer and hands it to
        // the superclass.
        return (ServerPlayer) getEntity();
    }

    public ClassDefinition definition() {
        return definition;
    }

    public SkillDefinition skill() {
        return skill;
    }
}
