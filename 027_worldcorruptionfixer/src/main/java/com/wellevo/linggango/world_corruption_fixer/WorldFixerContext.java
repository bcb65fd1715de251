package com.wellevo.linggango.world_corruption_fixer;

/**
 * Static state read by the client fix, set by WorldOpenFlowsMixin when a world is opened. A null
 * lastLevelName makes it fail with "World name not found."
 */
public class WorldFixerContext {
    public static Object lastScreen = null;
    public static String lastLevelName = null;
}
