/*
 * Holds per-thread call-nesting state plus one entity check. A stack of living entities is driven
 * by push, peek and pop, and a stack of int counters by startSplit, incrementAndGetSplitCount and
 * endSplit. Each start should be matched by its end in reverse order. shouldCancel uses methods
 * found by reflection on MobTraitCap.HOLDER to read an entity's traits and reports whether any is
 * a SplitTrait.
 */
package com.wellevo.linggango.linggango_fixes.fixes;

import dev.xkmc.l2hostility.content.capability.mob.MobTraitCap;
import dev.xkmc.l2hostility.content.traits.base.MobTrait;
import dev.xkmc.l2hostility.content.traits.highlevel.SplitTrait;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class ArmageddonHelper {
    /**
     * ThreadLocal gives each thread its own stacks, so nesting on one thread never sees another
     * thread's entries.
     */
    private static final ThreadLocal<Deque<LivingEntity>> DEATH_STACK = ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<IntStack> SPLIT_SPAWN_COUNTS = ThreadLocal.withInitial(IntStack::new);
    /**
     * Filled once by initializeMethods; the volatile flag lets shouldCancel skip the synchronized
     * call after the first scan.
     */
    private static Method isProperMethod = null;
    private static Method getMethod = null;
    private static volatile boolean methodsInitialized = false;

    /**
     * Re-checks the flag under the lock so only one scan runs. The flag is set even if nothing is
     * found, so a failed lookup is never retried and shouldCancel then returns false.
     */
    private static synchronized void initializeMethods(Class<?> holderClass) {
        if (methodsInitialized) {
            return;
        }

        try {
            // getMethods includes inherited public methods; if several one-argument overloads
            // share a name, the last one seen is kept.
            Method[] methods = holderClass.getMethods();
            for (Method m : methods) {
                if (m.getParameterCount() == 1) {
                    if ("isProper".equals(m.getName())) {
                        isProperMethod = m;
                    } else if ("get".equals(m.getName())) {
                        getMethod = m;
                    }
                }
            }
        } catch (Exception ignored) {
            // Reflection optional, failure handled gracefully
        }

        methodsInitialized = true;
    }

    public static void push(LivingEntity entity) {
        DEATH_STACK.get().push(entity);
    }

    public static LivingEntity peek() {
        // Returns null when nothing has been pushed on this thread.
        return DEATH_STACK.get().peek();
    }

    public static void pop() {
        Deque<LivingEntity> stack = DEATH_STACK.get();
        // An unmatched pop is ignored instead of letting ArrayDeque throw on an empty stack.
        if (!stack.isEmpty()) {
            stack.pop();
        }
    }

    public static void startSplit() {
        SPLIT_SPAWN_COUNTS.get().push();
    }

    public static int incrementAndGetSplitCount() {
        // After startSplit, calls return 0, 1, 2 and so on; with no split open, the result is -1.
        return SPLIT_SPAWN_COUNTS.get().getAndIncrement();
    }

    public static void endSplit() {
        SPLIT_SPAWN_COUNTS.get().pop();
    }

    public static boolean shouldCancel(Entity entity) {
        if (!(entity instanceof LivingEntity livingEntity)) {
            return false;
        }

        // Fast reject: Entity is still alive (not dead yet)
        if (livingEntity.m_6084_()) {
            return true;
        }

        // Fast reject: Already processed by SplitTrait
        if (livingEntity.m_19880_().contains("l2hostility:split_done")) {
            return true;
        }

        // Check if entity has SplitTrait
        try {
            Object holder = MobTraitCap.HOLDER;
            if (holder == null) return false;

            // Initialize reflection optimization if needed
            if (!methodsInitialized) {
                initializeMethods(holder.getClass());
            }

            // If cached methods don't exist, skip
            if (isProperMethod == null || getMethod == null) {
                return false;
            }

            // Failed invokes, bad casts and a null unboxed result all reach the catch below and
            // give false.
            boolean isProper = (Boolean) isProperMethod.invoke(holder, livingEntity);
            if (!isProper) {
                return false;
            }

            MobTraitCap cap = (MobTraitCap) getMethod.invoke(holder, livingEntity);
            if (cap == null || cap.traits == null) {
                return false;
            }

            // Iterate through traits map keys
            for (MobTrait trait : cap.traits.keySet()) {
                if (trait instanceof SplitTrait) {
                    return true;
                }
            }
        } catch (Exception ignored) {
            // Reflection failed, assume entity doesn't have SplitTrait
        }

        return false;
    }

    /**
     * Growable array stack in which each push adds a new counter set to zero on top.
     */
    private static final class IntStack {
        private int[] values = new int[8];
        private int size;

        void push() {
            if (this.size == this.values.length) {
                // Doubles the capacity, so the ninth push grows the array from 8 to 16.
                this.values = Arrays.copyOf(this.values, this.size << 1);
            }
            this.values[this.size++] = 0;
        }

        int getAndIncrement() {
            if (this.size == 0) {
                return -1;
            }
            // Post-increment returns the counter's old value and raises the stored one.
            return this.values[this.size - 1]++;
        }

        void pop() {
            if (this.size > 0) {
                this.size--;
            }
        }
    }
}
