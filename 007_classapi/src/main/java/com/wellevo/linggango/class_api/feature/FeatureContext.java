package com.wellevo.linggango.class_api.feature;

import com.wellevo.linggango.class_api.ClassDefinition;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Everything a building block needs from its host, plus the cooldown control of
 * {@link SkillControl}.
 */
public interface FeatureContext extends SkillControl {

    /** The server player the feature acts on. */
    ServerPlayer player();

    /** The class definition driving the feature. */
    ClassDefinition definition();

    /** The per-feature parameters. */
    CompoundTag params();

    /** The current game time in ticks of the player's level. */
    default long gameTime() {
        // Read through player() on every call, so an implementation only supplies the player to
        // get a time.
        return this.player().m_9236_().m_46467_();
    }
}
