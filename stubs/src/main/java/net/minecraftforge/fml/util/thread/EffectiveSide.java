// Stand-in for Forge's EffectiveSide: the server thread is the server side, any other thread the client.
package net.minecraftforge.fml.util.thread;

import net.minecraftforge.fml.LogicalSide;

public final class EffectiveSide {
    private EffectiveSide() {
    }

    public static LogicalSide get() {
        return "Server thread".equals(Thread.currentThread().getName()) ? LogicalSide.SERVER : LogicalSide.CLIENT;
    }
}
