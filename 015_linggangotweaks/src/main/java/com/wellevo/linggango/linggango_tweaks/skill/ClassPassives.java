package com.wellevo.linggango.linggango_tweaks.skill;

import com.wellevo.linggango.class_api.ClassApi;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Which passives a player's class gives, as class_api reports the class. */
public final class ClassPassives {
    private ClassPassives() {
    }

    /** Whether the player's current class lists the passive {@code id}. */
    public static boolean has(ServerPlayer player, ResourceLocation id) {
        return ClassApi.classOf(player)
                .map(def -> def.passives().stream().anyMatch(p -> p.id().filter(id::equals).isPresent()))
                .orElse(false);
    }
}
