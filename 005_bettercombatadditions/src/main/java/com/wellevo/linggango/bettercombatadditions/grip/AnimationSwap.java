/*
 * Rewrites an attack animation id into its counterpart for the other grip. swap splits the id into
 * namespace and path, reads a left/right direction and a motion class from the path, then builds a
 * new path from one of four naming tables chosen by namespace and target grip. Only the malfu
 * two-handed table reads the category, and a category match there outranks the motion class. Every
 * id outside the malfu namespace comes back in the bettercombat namespace.
 */
package com.wellevo.linggango.bettercombatadditions.grip;

/**
 * Translates a Better Combat attack {@code animation} id between the one- and two-handed motion in
 * the same direction, preserving the motion class (stab/heavy/vertical/slash). Operates on full
 * resource ids and returns a full resource id. Direction defaults to {@code _rl} when a side isn't
 * specified.
 */
public final class AnimationSwap {

    private static final String MALFU = "malfu_combat_animation";
    private static final String BC = "bettercombat";

    private static final String[] STAB_KEYWORDS = {"stab", "poke", "thrust"};
    private static final String[] HEAVY_KEYWORDS = {"heavy", "slam", "greathammer"};
    /**
     * Order across these lists matters: "one_handed_heavy_up_rl" contains both "heavy" and "_up",
     * but HEAVY is tested first, so it is classed HEAVY, not VERTICAL.
     */
    private static final String[] VERTICAL_KEYWORDS = {"vertical", "updown", "downup", "_up"};

    /**
     * Category lists, matched by substring against the lowercased category; they are read only
     * when converting a malfu animation to two-handed.
     */
    private static final String[] AXE_KEYWORDS = {"axe"};
    private static final String[] HAMMER_KEYWORDS = {"hammer", "mace", "maul", "club"};
    private static final String[] POLEARM_KEYWORDS = {"spear", "polearm", "halberd", "glaive", "trident", "lance", "pike", "naginata"};
    private static final String[] KATANA_KEYWORDS = {"katana", "tachi", "nodachi"};

    private AnimationSwap() {
    }

    private enum Motion {STAB, HEAVY, VERTICAL, SLASH}

    private enum Dir {
        LR, RL;

        static Dir of(String path) {
            // Any "left", an "_lr" or "_lrl" suffix or an "_lr_" segment gives LR; everything
            // else gives RL.
            return (path.endsWith("_lr") || path.endsWith("_lrl") || path.contains("_lr_") || path.contains("left")) ? LR : RL;
        }

        /**
         * Malfu names use the short "lr"/"rl" token, while bettercombat names use the words
         * "left"/"right".
         */
        String lr() {
            return this == LR ? "lr" : "rl";
        }

        String leftRight() {
            return this == LR ? "left" : "right";
        }
    }

    public static String swap(String original, String category, boolean toTwoHanded) {
        // Null or empty input is returned unchanged rather than mapped to a default animation.
        if (original == null || original.isEmpty()) return original;
        int c = original.indexOf(':');
        // Requiring c > 0 means an id with no colon, or one starting with a colon, keeps the whole
        // string as its path under the bettercombat namespace.
        String namespace = c > 0 ? original.substring(0, c) : BC;
        String path = c > 0 ? original.substring(c + 1) : original;

        Dir dir = Dir.of(path);
        Motion motion = motionOf(path);
        String cat = category == null ? "" : category.toLowerCase();
        boolean malfu = MALFU.equals(namespace);
        // Worked example: "bettercombat:one_handed_stab" going two-handed has no side marker, so
        // RL, and "stab" gives STAB, producing "bettercombat:two_handed_stab_right".
        return (malfu ? MALFU : BC) + ":" + (malfu
                ? (toTwoHanded ? malfuTwoHanded(motion, cat, dir) : malfuOneHanded(motion, dir))
                : (toTwoHanded ? bcTwoHanded(motion, dir) : bcOneHanded(motion, dir)));
    }

    // Motion class is derived from keywords in the animation name; first match wins.
    private static Motion motionOf(String path) {
        if (containsAny(path, STAB_KEYWORDS)) return Motion.STAB;
        if (containsAny(path, HEAVY_KEYWORDS)) return Motion.HEAVY;
        if (containsAny(path, VERTICAL_KEYWORDS)) return Motion.VERTICAL;
        return Motion.SLASH;
    }

    private static boolean containsAny(String haystack, String[] needles) {
        for (String n : needles) if (haystack.contains(n)) return true;
        return false;
    }

    // ---- Malfu naming ----

    private static String malfuTwoHanded(Motion motion, String cat, Dir dir) {
        // Category checks run before the motion switch, so any axe category yields "greataxe_"
        // plus the direction whatever the motion class.
        if (containsAny(cat, AXE_KEYWORDS)) return "greataxe_" + dir.lr();
        if (containsAny(cat, HAMMER_KEYWORDS)) return motion == Motion.VERTICAL ? "greathammer_slam_" + dir.lr() : "greathammer_slamslash_" + dir.lr();
        if (containsAny(cat, POLEARM_KEYWORDS)) return motion == Motion.STAB ? "halberd_" + dir.lr() + "_stab" : "glaive_" + dir.lr();
        if (containsAny(cat, KATANA_KEYWORDS)) return "katana_updown_slash_" + dir.lr();
        return switch (motion) {
            case STAB -> "claymore_stab_" + dir.lr();
            case HEAVY -> "two_handed_heavy_" + dir.lr();
            // Vertical claymore names use a three-letter suffix, "lrl" or "rlr", instead of the
            // two-letter token.
            case VERTICAL -> "claymore_" + (dir == Dir.LR ? "lrl" : "rlr");
            default -> "greatsword_" + dir.lr();
        };
    }

    private static String malfuOneHanded(Motion motion, Dir dir) {
        return switch (motion) {
            // STAB has no one-handed malfu entry of its own and shares the plain one_handed_ name
            // with SLASH.
            case HEAVY -> "one_handed_heavy_up_" + dir.lr();
            case VERTICAL -> "one_handed_swipe_vertical_" + dir.lr();
            default -> "one_handed_" + dir.lr();
        };
    }

    // ---- Vanilla BC left/right pairs ----

    private static String bcTwoHanded(Motion motion, Dir dir) {
        return switch (motion) {
            case STAB -> "two_handed_stab_" + dir.leftRight();
            // The slam has no left/right variant, so direction is dropped here, as in the STAB and
            // HEAVY cases of bcOneHanded.
            case HEAVY -> "two_handed_slam";
            case VERTICAL -> "two_handed_slash_vertical_" + dir.leftRight();
            default -> "two_handed_slash_horizontal_" + dir.leftRight();
        };
    }

    private static String bcOneHanded(Motion motion, Dir dir) {
        return switch (motion) {
            case STAB -> "one_handed_stab";
            case HEAVY -> "one_handed_slam";
            // VERTICAL falls through to the horizontal slash, since this table has no one-handed
            // vertical name.
            default -> "one_handed_slash_horizontal_" + dir.leftRight();
        };
    }
}
