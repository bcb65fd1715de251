// Stand-in for the Blood Magic mod's SoulNetwork: a player's life-point pool.
package wayoftime.bloodmagic.core.data;

import net.minecraft.world.entity.player.Player;
import wayoftime.bloodmagic.util.BooleanResult;

/**
 * With too little essence this stub only fails, whereas Blood Magic damages the user instead.
 */
public class SoulNetwork {
    private int currentEssence;

    public int getCurrentEssence() { return currentEssence; }

    public void setCurrentEssence(int essence) { currentEssence = essence; }

    public BooleanResult<Integer> syphonAndDamage(Player user, SoulTicket ticket) {
        if (currentEssence < ticket.getAmount()) return BooleanResult.newResult(false, 0);
        currentEssence -= ticket.getAmount();
        return BooleanResult.newResult(true, ticket.getAmount());
    }
}
