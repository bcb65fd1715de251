// Stand-in for the Quark mod's CrateItemHandler: a crate's item slots.
package org.violetmoon.quark.addons.oddities.capability;

import net.minecraftforge.items.ItemStackHandler;

public class CrateItemHandler extends ItemStackHandler {
    public CrateItemHandler() { super(640); }
}
