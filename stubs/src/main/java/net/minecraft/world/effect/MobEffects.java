// Stand-in for Minecraft's MobEffects: the effects this project checks.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19610_ = new MobEffect();
    public static final MobEffect f_19603_ = new MobEffect(true);
    public static final MobEffect f_19609_ = new MobEffect(true);
}
