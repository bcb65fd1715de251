// Stand-in for the Simply More mod's MimicryItem: only the members this project calls.
package net.rosemarythyme.simplymore.item.uniques;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.rosemarythyme.simplymore.item.uniques.MimicryItem;

public class MimicryItem extends Item {

    public String checkItem(Item item) { return null; }

    public boolean isFormEnabled(MimicryItem item, Player player) { return false; }

    public String getWeightedRandomForm(String form, Player player) { return form; }
}
