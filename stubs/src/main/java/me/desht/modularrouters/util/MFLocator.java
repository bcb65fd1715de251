// Stand-in for the Modular Routers mod's MFLocator: where a module or filter item is, in a router or in a hand.
package me.desht.modularrouters.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;

public class MFLocator {
    public final InteractionHand hand;
    public final BlockPos routerPos;
    public final int routerSlot;

    private MFLocator(InteractionHand hand, BlockPos routerPos, int routerSlot) {
        this.hand = hand;
        this.routerPos = routerPos;
        this.routerSlot = routerSlot;
    }

    public static MFLocator heldModule(InteractionHand hand) { return new MFLocator(hand, null, -1); }

    public static MFLocator moduleInRouter(BlockPos routerPos, int routerSlot) { return new MFLocator(null, routerPos, routerSlot); }
}
