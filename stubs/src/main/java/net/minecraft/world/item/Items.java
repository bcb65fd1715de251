// Stand-in for Minecraft's Items: the items this project names.
package net.minecraft.world.item;

/**
 * Each constant is a bare new Item registered nowhere, unlike the game's registered items.
 */
public class Items {
    public static final Item f_41852_ = new Item();
    public static final Item f_42127_ = new Item();
    public static final Item f_42747_ = new Item();
    public static final Item f_42383_ = new Item();
    public static final Item f_42406_ = new Item();
    public static final Item f_42411_ = new Item();
    public static final Item f_42469_ = new Item();
    public static final Item f_42516_ = new Item();
}
