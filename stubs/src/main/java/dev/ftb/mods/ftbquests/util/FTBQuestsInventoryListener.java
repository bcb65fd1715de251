// Stand-in for FTB Quests' FTBQuestsInventoryListener: inventory scans are recorded, not run.
package dev.ftb.mods.ftbquests.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class FTBQuestsInventoryListener {
    /** The players scanned so far, in order. */
    public static final List<ServerPlayer> DETECTED = new ArrayList<>();

    public static void detect(ServerPlayer player, ItemStack craftedItem, long sourceTask) { DETECTED.add(player); }
}
