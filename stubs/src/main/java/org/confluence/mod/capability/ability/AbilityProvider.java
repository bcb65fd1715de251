// Stand-in for the Confluence mod's AbilityProvider: the capability key of a player's abilities.
package org.confluence.mod.capability.ability;

import net.minecraftforge.common.capabilities.Capability;

public class AbilityProvider {
    public static final Capability<PlayerAbility> CAPABILITY = new Capability<>("confluence:ability");
}
