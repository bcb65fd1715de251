// Stand-in for Minecraft's PlayerTrigger (location, tick and other player-only criteria): the
// listeners it notifies are not modelled.
package net.minecraft.advancements.critereon;

import net.minecraft.server.level.ServerPlayer;

public class PlayerTrigger {
    public void trigger(ServerPlayer player) {
    }
}
