package com.wellevo.linggango.let_there_be_atmosphere.client.atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Undo history for the atmosphere tuner. A snapshot captures the edited store, the biome it belongs to and every
 * field of that biome's settings (read reflectively, so new fields are covered automatically).
 */
final class EditHistory {
    /**
     * Beyond this many steps the oldest are dropped.
     */
    private static final int LIMIT = 200;
    private static final long MERGE_MS = 1500;

    /** Full state at a boundary: the edited store, the biome it belongs to, and the biome's settings. */
    record Snapshot(Map<String, Object> world, ResourceLocation biome, AtmosphereConfigManager.AtmosphereSettings settings) {}

    /** One undoable action: the state before it happened, a human description, and when. */
    record Step(Snapshot before, String label, long at) {}

    private static final List<Field> BIOME_FIELDS = new ArrayList<>();

    static {
        // getFields returns public fields only, inherited ones included. Non-public settings
        // fields are not compared or reported.
        for (Field field : AtmosphereConfigManager.AtmosphereSettings.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                BIOME_FIELDS.add(field);
            }
        }
    }

    /**
     * Newest steps are at the front of both deques.
     */
    static final Deque<Step> UNDO = new ArrayDeque<>();
    static final Deque<Step> REDO = new ArrayDeque<>();

    private EditHistory() {
    }

    /** Push an undo point. Same-labeled steps on the same biome within MERGE_MS collapse to one. */
    static void record(Snapshot before, String label, long now) {
        Step top = UNDO.peekFirst();
        // The merged step keeps the oldest before-snapshot and takes the new time. A continuous
        // drag stays one step as long as each gap is under 1500 ms.
        if (top != null && top.label().equals(label) && now - top.at() < MERGE_MS
                && top.before().biome().equals(before.biome())) {
            UNDO.removeFirst();
            UNDO.addFirst(new Step(top.before(), label, now));
        } else {
            UNDO.addFirst(new Step(before, label, now));
            while (UNDO.size() > LIMIT) {
                UNDO.removeLast();
            }
        }
        // Any new action makes the redo chain stale.
        REDO.clear();
    }

    /** Whether two snapshots describe the same state. */
    static boolean same(Snapshot a, Snapshot b) {
        return a.world().equals(b.world()) && a.biome().equals(b.biome()) && sameSettings(a.settings(), b.settings());
    }

    /** Field-by-field settings equality; missing (null) settings equal only missing settings. */
    static boolean sameSettings(AtmosphereConfigManager.AtmosphereSettings a, AtmosphereConfigManager.AtmosphereSettings b) {
        if (a == null || b == null) {
            return a == b;
        }
        try {
            for (Field field : BIOME_FIELDS) {
                if (!Objects.equals(field.get(a), field.get(b))) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            // A field that can't be read counts as a difference.
            return false;
        }
    }

    /** How many fields a biome's settings differ from the given defaults. */
    static int changedBiomeFields(AtmosphereConfigManager.AtmosphereSettings settings, AtmosphereConfigManager.AtmosphereSettings defaults) {
        int changed = 0;
        try {
            for (Field field : BIOME_FIELDS) {
                if (!Objects.equals(field.get(settings), field.get(defaults))) {
                    changed++;
                }
            }
        } catch (IllegalAccessException ignored) {
        }
        return changed;
    }

    /** Human "before → after" lines between two settings objects (either side may be absent). */
    static List<String> biomeChanges(AtmosphereConfigManager.AtmosphereSettings before, AtmosphereConfigManager.AtmosphereSettings after) {
        List<String> out = new ArrayList<>();
        if (before == null || after == null) {
            if (before != after) {
                out.add(before == null ? "default → tuned" : "tuned → default");
            }
            return out;
        }
        try {
            for (Field field : BIOME_FIELDS) {
                Object a = field.get(before);
                Object b = field.get(after);
                if (!Objects.equals(a, b)) {
                    out.add(show(field.getName(), a) + " → " + show(field.getName(), b));
                }
            }
        } catch (IllegalAccessException ignored) {
        }
        return out;
    }

    private static String show(String name, Object value) {
        // Only Integer fields whose name ends in "Hex" are shown as colors. A negative value there
        // means auto.
        if (value instanceof Integer i && name.endsWith("Hex")) {
            return i < 0 ? "auto" : ColorMath.hex(i);
        }
        if (value instanceof Float f) {
            // Locale.ROOT keeps "." as the decimal mark whatever the player's locale.
            return String.format(Locale.ROOT, "%.2f", f);
        }
        if (value instanceof Boolean on) {
            return on ? "on" : "off";
        }
        return String.valueOf(value);
    }

    /** "42m ago" style coarse age. */
    static String ago(long at, long now) {
        // A clock running backwards clamps to 0. For example, 3599 s gives "59m ago" and 7200 s
        // gives "2h ago".
        long seconds = Math.max(0, (now - at) / 1000);
        if (seconds < 5) {
            return "just now";
        }
        if (seconds < 60) {
            return seconds + "s ago";
        }
        if (seconds < 3600) {
            return (seconds / 60) + "m ago";
        }
        return (seconds / 3600) + "h ago";
    }
}
