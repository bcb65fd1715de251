// Stand-in for Forge's KeyConflictContext: only the members this project calls.
package net.minecraftforge.client.settings;

public enum KeyConflictContext {
    IN_GAME
}
