// Stand-in for FTB Essentials' TimedCommandConfig: a command's configured cooldown in seconds.
package dev.ftb.mods.ftbessentials.config;

import net.minecraft.server.level.ServerPlayer;

public class TimedCommandConfig extends ToggleableConfig {
    private final int cooldown;

    public TimedCommandConfig(String name, int cooldown) {
        super(name);
        this.cooldown = cooldown;
    }

    public int getCooldown(ServerPlayer player) { return cooldown; }
}
