// Stand-in for Minecraft's MobEffects: the effects this project checks.
package net.minecraft.world.effect;

/**
 * Entries hold only a beneficial flag, without the game's category, color or attribute modifiers.
 */
public class MobEffects {
    public static final MobEffect f_19610_ = new MobEffect();
    public static final MobEffect f_19597_ = new MobEffect(false);
    public static final MobEffect f_19613_ = new MobEffect(false);
    public static final MobEffect f_19615_ = new MobEffect(false);
    public static final MobEffect f_19603_ = new MobEffect(true);
    public static final MobEffect f_19609_ = new MobEffect(true);
    public static final MobEffect f_19596_ = new MobEffect(true);
    public static final MobEffect f_19600_ = new MobEffect(true);
    public static final MobEffect f_19605_ = new MobEffect(true);
    public static final MobEffect f_19606_ = new MobEffect(true);

    public static final MobEffect NIGHT_VISION = new MobEffect();
    public static final MobEffect f_19611_ = new MobEffect();
    public static final MobEffect f_19592_ = new MobEffect();
    public static final MobEffect f_216964_ = new MobEffect();
}
