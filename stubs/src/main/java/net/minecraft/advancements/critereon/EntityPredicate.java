// Stand-in for Minecraft's EntityPredicate: only the loot context a player condition is tested in.
package net.minecraft.advancements.critereon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.loot.LootContext;

public class EntityPredicate {
    public static LootContext createContext(ServerPlayer player, Entity entity) {
        return new LootContext(entity);
    }
}
