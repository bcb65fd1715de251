// Stand-in for Minecraft's (Blaze3D) InputConstants: key codes and the key kinds.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_LEFT = GLFW.GLFW_KEY_LEFT;
    public static final int KEY_RIGHT = GLFW.GLFW_KEY_RIGHT;

    public static enum Type {
        KEYSYM
    }

    /** The label of a function key (F1 to F25), or its code. */
    public static String name(int key) {
        return key >= GLFW.GLFW_KEY_F1 && key <= GLFW.GLFW_KEY_F25 ? "F" + (key - GLFW.GLFW_KEY_F1 + 1) : String.valueOf(key);
    }
}
