// Stand-in for Minecraft's SculkSensorPhase: only the members this project calls.
package net.minecraft.world.level.block.state.properties;

public enum SculkSensorPhase {
    ACTIVE
}
