package com.wellevo.linggango.linggango_fixes.fixes.macabre;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

import net.minecraftforge.event.TickEvent;

/**
 * Replaces Macabre's server work queue. Each action is kept with the server tick it falls due on, in
 * a queue ordered by that tick, so a drain takes only the due head instead of scanning and removing
 * from the whole list every tick.
 */
public final class WorkQueueFix {
    private record Work(long due, long order, Runnable action) {
    }

    private static final PriorityQueue<Work> QUEUE = new PriorityQueue<>(
            Comparator.comparingLong(Work::due).thenComparingLong(Work::order));

    /** Server ticks drained so far. */
    private static long now;

    /** Keeps actions due on the same tick in the order they were queued. */
    private static long order;

    private WorkQueueFix() {
    }

    /** Runs action after tick server ticks; a tick of 0 or less runs it at the next drain. */
    public static synchronized void schedule(int tick, Runnable action) {
        QUEUE.add(new Work(now + tick, order++, action));
    }

    /**
     * Advances one tick at the end of each server tick and runs every action now due. Actions that
     * queue more work add it for a later tick.
     */
    public static void drain(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        List<Runnable> due = new ArrayList<>();
        synchronized (WorkQueueFix.class) {
            now++;
            while (!QUEUE.isEmpty() && QUEUE.peek().due() <= now) {
                due.add(QUEUE.poll().action());
            }
        }
        due.forEach(Runnable::run);
    }
}
