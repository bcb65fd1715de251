// Stand-in for FTB Essentials' FTBEPlayerData: a player's teleporters, kept per player id.
package dev.ftb.mods.ftbessentials.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class FTBEPlayerData {
    private static final Map<UUID, FTBEPlayerData> DATA = new HashMap<>();

    public final WarmupCooldownTeleporter tpaTeleporter = new WarmupCooldownTeleporter();
    public final WarmupCooldownTeleporter backTeleporter = new WarmupCooldownTeleporter();
    public final WarmupCooldownTeleporter homeTeleporter = new WarmupCooldownTeleporter();
    public final WarmupCooldownTeleporter warpTeleporter = new WarmupCooldownTeleporter();
    public final WarmupCooldownTeleporter rtpTeleporter = new WarmupCooldownTeleporter();

    public static Optional<FTBEPlayerData> getOrCreate(Player player) {
        return Optional.of(DATA.computeIfAbsent(player.m_20148_(), id -> new FTBEPlayerData()));
    }
}
