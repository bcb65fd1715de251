// Stand-in for the Quark mod's CrateBlockEntity: its item handler.
package org.violetmoon.quark.addons.oddities.block.be;

import net.minecraftforge.items.IItemHandler;
import org.violetmoon.quark.addons.oddities.capability.CrateItemHandler;

public class CrateBlockEntity {
    public CrateItemHandler itemHandler() { return new CrateItemHandler(); }

    protected IItemHandler createUnSidedHandler() { return itemHandler(); }
}
