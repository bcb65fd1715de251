// Stand-in for the Confluence mod's GravityGlobe: a curio item.
package org.confluence.mod.item.curio.expert;

import net.minecraft.world.item.Item;

public class GravityGlobe extends Item {
}
