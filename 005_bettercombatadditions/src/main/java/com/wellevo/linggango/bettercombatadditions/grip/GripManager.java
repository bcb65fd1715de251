package com.wellevo.linggango.bettercombatadditions.grip;

import com.wellevo.linggango.bettercombatadditions.BetterCombatAdditions;

import net.bettercombat.api.AttributesContainer;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.api.WeaponAttributesHelper;
import net.bettercombat.logic.ItemStackNBTWeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Toggle a held weapon between one-handed and two-handed at runtime, by writing
 * {@code weapon_attributes} onto the stack's NBT via {@link WeaponAttributesHelper#writeToNBT}.
 */
public final class GripManager {

    // BC's NBT key for per-stack attribute overrides.
    private static final String BC_ATTRIBUTES_KEY = "weapon_attributes";
    // Marker + restore records.
    public static final String KEY_TOGGLED = "BCA_GripToggled";
    public static final String KEY_ORIG_2H = "BCA_OriginallyTwoHanded";

    private GripManager() {}

    public enum Result {NOT_A_WEAPON, NOW_TWO_HANDED, NOW_ONE_HANDED}

    public static boolean isToggled(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(KEY_TOGGLED);
    }

    /** Whether the item was two-handed before the grip was toggled. */
    public static boolean wasOriginallyTwoHanded(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(KEY_ORIG_2H);
    }

    /** Toggle the two-handed grip. */
    public static Result toggle(ItemStack stack) {
        // The stack must not be null here, unlike isToggled. An empty stack is reported as not a
        // weapon.
        if (stack.m_41619_()) return Result.NOT_A_WEAPON;

        // Already on: revert and report the item's native grip.
        if (isToggled(stack)) {
            // Read before restore, because restore deletes this marker.
            boolean nativeTwoHanded = wasOriginallyTwoHanded(stack);
            restore(stack);
            // After restore the item is back on its native grip, so the native grip is the result.
            return nativeTwoHanded ? Result.NOW_TWO_HANDED : Result.NOW_ONE_HANDED;
        }

        // Toggling ON: flip the item's current attributes, so a two-handed item becomes one-handed
        // and vice versa.
        WeaponAttributes base = WeaponRegistry.getAttributes(stack);
        if (base == null) return Result.NOT_A_WEAPON;

        boolean originallyTwoHanded = base.isTwoHanded();
        WeaponAttributes flipped = buildFlipped(base, originallyTwoHanded);

        // Ensure the tag exists, then write the full flipped attribute set into it.
        stack.m_41784_();
        WeaponAttributesHelper.writeToNBT(stack, new AttributesContainer(null, flipped));

        // The markers go into the same tag as the attributes. restore removes all three keys
        // together.
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(KEY_TOGGLED, true);
        tag.m_128379_(KEY_ORIG_2H, originallyTwoHanded);
        // Result reports the NEW grip: flipping a native-two-handed item makes it one-handed.
        return originallyTwoHanded ? Result.NOW_ONE_HANDED : Result.NOW_TWO_HANDED;
    }

    private static void restore(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            // Only these three keys are removed; any other tag data stays.
            tag.m_128473_(BC_ATTRIBUTES_KEY);
            tag.m_128473_(KEY_TOGGLED);
            tag.m_128473_(KEY_ORIG_2H);
        }
        // Drop the in-memory cached copy so BC recomputes native attributes.
        var cache = (ItemStackNBTWeaponAttributes) (Object) stack;
        cache.setInvalidAttributes(false);
        cache.setWeaponAttributes(null);
    }

    /** The flipped attributes. Config-gated: animations and poses are only rewritten when their
     *  respective config toggles are on, leaving the originals intact otherwise. */
    private static WeaponAttributes buildFlipped(
            WeaponAttributes base, boolean originallyTwoHanded) {
        boolean newTwoHanded = !originallyTwoHanded;
        String category = base.category();

        WeaponAttributes.Attack[] attacks = base.attacks();
        // Unlike JumpCrit, this dereferences CONFIG without a null check, so config must be loaded
        // before toggling.
        if (BetterCombatAdditions.CONFIG.enableAnimationSwap && attacks != null && attacks.length > 0) {
            var swapped = new WeaponAttributes.Attack[attacks.length];
            for (int i = 0; i < attacks.length; i++) {
                var a = attacks[i];
                String animation = AnimationSwap.swap(a.animation(), category, newTwoHanded);
                // Only the animation id changes; every other attack field is copied as is.
                swapped[i] = new WeaponAttributes.Attack(
                        a.conditions(), a.hitbox(), a.damageMultiplier(), a.angle(),
                        a.upswing(), animation, a.swingSound(), a.impactSound());
            }
            attacks = swapped;
        }

        String pose = base.pose();
        String offHandPose = base.offHandPose();
        if (BetterCombatAdditions.CONFIG.enablePoseSwap) {
            // usesMalfu reads the pre-swap animations. The swap keeps the malfu namespace, so the
            // answer is the same either way. Going one-handed clears the pose.
            pose = newTwoHanded ? PoseSwap.twoHandedPose(category, usesMalfu(base.attacks())) : null;
            offHandPose = null; // always cleared
        }

        // Range and category are carried over unchanged.
        return new WeaponAttributes(
                base.attackRange(), pose, offHandPose, newTwoHanded, category, attacks);
    }

    private static boolean usesMalfu(WeaponAttributes.Attack[] attacks) {
        if (attacks == null) return false;
        for (var a : attacks) {
            // The prefix includes the colon, so only that exact namespace matches.
            if (a.animation() != null && a.animation().startsWith("malfu_combat_animation:")) return true;
        }
        return false;
    }
}
