package com.wellevo.linggango.linggango_tweaks.skill;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** The mod's class skills and passives: their ids, their sounds, and their registration with class_api. */
public final class SkillManager {
    private SkillManager() {
    }

    /** The id of one of this mod's skills or passives. */
    public static ResourceLocation id(String name) {
        return new ResourceLocation("linggango_tweaks", name);
    }

    /** Plays a sound by its id at the player, heard by everyone near. */
    public static void playCustomSound(ServerPlayer player, String sound, float volume, float pitch) {
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvent.m_262824_(new ResourceLocation(sound)), SoundSource.PLAYERS, volume, pitch);
    }

    /** Registers every class feature of this mod with class_api; called once at common setup. */
    public static void register() {
        GamblerClass.register();
    }
}
