// Stand-in for the Confluence mod's StepStool: a curio item.
package org.confluence.mod.item.curio.movement;

import net.minecraft.world.item.Item;

public class StepStool extends Item {
}
