// Stand-in for Better Combat's WeaponAttributes: a weapon's grip, pose, category and attacks.
package net.bettercombat.api;

public record WeaponAttributes(double attackRange, String pose, String offHandPose, boolean isTwoHanded, String category,
                               Attack[] attacks) {
    public record Attack(Object conditions, Object hitbox, double damageMultiplier, double angle, double upswing,
                         String animation, Object swingSound, Object impactSound) {
    }
}
