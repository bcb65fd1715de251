// Stand-in for Minecraft's MobEffects: the effects this project checks.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19610_ = new MobEffect();
}
