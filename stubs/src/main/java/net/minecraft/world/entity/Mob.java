// Stand-in for Minecraft's Mob: its target, goal selectors, navigation and melee hit.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * The constructor never calls the goal-registering method as the game's does. A melee hit deals
 * only attack damage, without knockback or enchantment effects.
 */
public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    private LivingEntity target;
    public GoalSelector f_21345_ = new GoalSelector();
    public GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation();
    private final LookControl lookControl = new LookControl();
    private final Sensing sensing = new Sensing();

    public LivingEntity m_5448_() { return target; }

    public void m_6710_(LivingEntity target) { this.target = target; }

    /** registerGoals */
    protected void m_8099_() {
    }

    /** getNavigation */
    public PathNavigation m_21573_() { return navigation; }

    /** getLookControl */
    public LookControl m_21563_() { return lookControl; }

    /** getSensing */
    public Sensing m_21574_() { return sensing; }

    /** doHurtTarget: hits with the mob's attack damage. */
    public boolean m_7327_(Entity target) {
        return target instanceof LivingEntity living && living.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }
}
