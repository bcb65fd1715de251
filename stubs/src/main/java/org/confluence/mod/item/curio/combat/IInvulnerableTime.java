// Stand-in for the Confluence mod's IInvulnerableTime: a curio that sets the invulnerable time.
package org.confluence.mod.item.curio.combat;

public interface IInvulnerableTime {
    int getTime();
}
