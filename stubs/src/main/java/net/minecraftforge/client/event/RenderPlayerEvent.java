// Stand-in for Forge's RenderPlayerEvent: a player being drawn.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Holds only the player, unlike Forge's event.
 */
public class RenderPlayerEvent extends PlayerEvent {
    public RenderPlayerEvent(Player player) { super(player); }

    public static class Post extends RenderPlayerEvent {
        public Post(Player player) { super(player); }
    }
}
