// Stand-in for FTB Essentials' WarmupCooldownTeleporter: one kind of teleport and the cooldown left on it.
package dev.ftb.mods.ftbessentials.util;

public class WarmupCooldownTeleporter {
    private long cooldownLeft;

    public TeleportPos.TeleportResult checkCooldown() {
        return cooldownLeft > 0 ? new TeleportPos.CooldownTeleportResult(cooldownLeft) : TeleportPos.TeleportResult.SUCCESS;
    }

    /** Stand-in control: the milliseconds of cooldown left, as a past teleport would leave them. */
    public void setCooldownLeft(long millis) { cooldownLeft = millis; }
}
