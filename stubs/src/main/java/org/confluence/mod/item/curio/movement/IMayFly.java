// Stand-in for the Confluence mod's IMayFly: a curio that lets its wearer fly.
package org.confluence.mod.item.curio.movement;

public interface IMayFly {
    double getFlySpeed();
}
