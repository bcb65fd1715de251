// Stand-in for Minecraft's Items: the items this project names.
package net.minecraft.world.item;

public class Items {
    public static final Item f_42127_ = new Item();
}
