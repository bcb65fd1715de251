// Stand-in for the Fallen Traits mod's FTMixinConnector: its mixin connector, counting its connects.
package net.kayn.fallen_traits;

import org.spongepowered.asm.mixin.connect.IMixinConnector;

public class FTMixinConnector implements IMixinConnector {
    private static int connects;

    @Override
    public void connect() { connects++; }

    public static int connects() { return connects; }
}
