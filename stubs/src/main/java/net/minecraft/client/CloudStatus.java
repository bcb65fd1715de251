// Stand-in for Minecraft's CloudStatus: only the members this project calls.
package net.minecraft.client;

public enum CloudStatus {
    OFF, FAST, FANCY
}
