package com.wellevo.linggango.let_there_be_atmosphere.config;

import com.wellevo.linggango.let_there_be_atmosphere.client.Diagnostics;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Writes settings files on one background thread. Jobs are keyed: a newer job for the same key replaces the
 *  older one before it runs, so many quick saves of one file result in few writes. flush() drains the queue,
 *  and a shutdown hook drains it on exit so nothing is lost. */
public final class SettingsWriter {
    public interface Task { void run() throws Exception; }

    private static final Map<String, Task> PENDING = new ConcurrentHashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "LTBA settings writer");
        thread.setDaemon(true); // never keeps the game open on its own
        return thread;
    });

    static {
        // Pending writes still run when the game exits
        Runtime.getRuntime().addShutdownHook(new Thread(SettingsWriter::drain, "LTBA settings flush"));
    }

    private SettingsWriter() {}

    /** Queues task to write under key, replacing any write still pending for that key. Use distinct keys for
     *  unrelated files so they don't replace each other. */
    public static void submit(String key, Task task) {
        // put returns null only when nothing was pending for key, so one run is scheduled per
        // burst. Later submits only swap the task that run picks up.
        if (PENDING.put(key, task) == null) EXECUTOR.execute(() -> run(key));
    }

    /** Blocks until every queued write has finished, including one the writer thread has already taken. */
    public static void flush() {
        // The executor has one thread, so this empty job finishes only after every run queued
        // before it.
        try { EXECUTOR.submit(() -> {}).get(); }
        catch (Exception ignored) {} // an interrupted flush still drains what it can below
        drain();
    }

    /**
     * synchronized so the shutdown hook and the writer thread never write at once. remove makes
     * each task run at most once.
     */
    private static synchronized void run(String key) {
        Task task = PENDING.remove(key);
        if (task == null) return; // already run by another caller
        // A failing task is logged, then dropped and not retried.
        try { task.run(); } catch (Exception e) {
            Diagnostics.LOG.error("[atmosphere] settings write for '{}' failed", key, e);
        }
    }

    // Runs every pending write on the calling thread; keys already taken by another run are skipped
    private static void drain() { for (String key : List.copyOf(PENDING.keySet())) run(key); }
}
