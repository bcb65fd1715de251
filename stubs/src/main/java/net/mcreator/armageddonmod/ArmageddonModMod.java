// Stand-in for the Armageddon mod's ArmageddonModMod: its server work queue.
package net.mcreator.armageddonmod;

import java.util.ArrayList;
import java.util.List;

public class ArmageddonModMod {
    private static final List<Runnable> WORK = new ArrayList<>();

    public static void queueServerWork(int tick, Runnable action) { WORK.add(action); }

    /** The actions queued so far, oldest first. */
    public static List<Runnable> queued() { return WORK; }
}
