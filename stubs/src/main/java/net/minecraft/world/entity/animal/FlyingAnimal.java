// Stand-in for Minecraft's FlyingAnimal: only the members this project calls.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
}
