// Stand-in for the Confluence mod's IMultiJump: a curio that gives extra jumps.
package org.confluence.mod.item.curio.movement;

public interface IMultiJump {
    double getJumpSpeed();
}
