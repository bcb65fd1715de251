package com.wellevo.linggango.linggango_fixes.util;

/**
 * Wrapper for runnables to catch and log any throwables during execution.
 * 
 * @param original The original runnable to execute
 */
public record SafeRunnable(Runnable original) implements Runnable {
    
    @Override
    public void run() {
        // A null runnable does nothing.
        if (original == null) return;
        try {
            original.run();
        } catch (Throwable throwable) {
            // Errors are caught too. They are logged and not rethrown, so the caller never sees
            // the failure.
            System.getLogger("ArmageddonFix")
                    .log(System.Logger.Level.WARNING,
                            "Scheduled task execution failed with armageddon",
                            throwable);
        }
    }
}
