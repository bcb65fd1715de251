// Stand-in for the Confluence mod's IEntity: the movement flags its entity mixin adds.
package org.confluence.mod.util;

public interface IEntity {
    boolean c$isShouldRot();

    boolean c$isOnCthulhuSprinting();
}
