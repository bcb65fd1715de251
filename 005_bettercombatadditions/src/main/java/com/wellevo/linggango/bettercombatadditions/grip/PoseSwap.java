/*
 * Chooses a full two-handed pose id from the lowercased weapon category, with null counting as
 * empty, by testing keyword lists in a fixed order and returning the first match, falling back to
 * a greatsword or sword pose. The malfu flag selects which set of tests runs; GripManager sets it
 * when any attack animation is in the malfu namespace.
 */
package com.wellevo.linggango.bettercombatadditions.grip;

/**
 * Picks the arm pose for a two-handed grip, in the namespace that matches the weapon's animation
 * namespace (malfu vs. vanilla BC) and the weapon category. Used only when enablePoseSwap is on.
 */
public final class PoseSwap {

    private static final String MALFU = "malfu_combat_animation";
    private static final String BC = "bettercombat";

    private static final String[] AXE_KEYWORDS = {"axe"};
    /**
     * These lists are shorter than those in AnimationSwap: a category containing only "maul" or
     * "pike" matches nothing here and gets the fallback pose.
     */
    private static final String[] HAMMER_KEYWORDS = {"hammer", "mace"};
    private static final String[] POLEARM_KEYWORDS = {"spear", "polearm", "halberd", "glaive", "trident", "lance"};
    private static final String[] KATANA_KEYWORDS = {"katana", "tachi"};
    private static final String[] SCYTHE_KEYWORDS = {"scythe"};

    private PoseSwap() {
    }

    public static String twoHandedPose(String category, boolean malfu) {
        String cat = category == null ? "" : category.toLowerCase();
        if (malfu) {
            if (containsAny(cat, AXE_KEYWORDS)) return MALFU + ":pose_greataxe";
            if (containsAny(cat, HAMMER_KEYWORDS)) return MALFU + ":pose_greathammer";
            if (containsAny(cat, POLEARM_KEYWORDS)) return MALFU + ":leftside_polearm_pose";
            // Katana returns a bettercombat-namespace pose even on the malfu branch.
            if (containsAny(cat, KATANA_KEYWORDS)) return BC + ":pose_two_handed_katana";
            return MALFU + ":pose_greatsword";
        } else {
            // Axe and hammer categories share one heavy pose on this branch, and only this branch
            // tests for scythe.
            if (containsAny(cat, AXE_KEYWORDS) || containsAny(cat, HAMMER_KEYWORDS)) return BC + ":pose_two_handed_heavy";
            if (containsAny(cat, POLEARM_KEYWORDS)) return BC + ":pose_two_handed_polearm";
            if (containsAny(cat, KATANA_KEYWORDS)) return BC + ":pose_two_handed_katana";
            if (containsAny(cat, SCYTHE_KEYWORDS)) return BC + ":pose_two_handed_scythe";
            return BC + ":pose_two_handed_sword";
        }
    }

    private static boolean containsAny(String haystack, String[] needles) {
        for (String n : needles) if (haystack.contains(n)) return true;
        return false;
    }
}
