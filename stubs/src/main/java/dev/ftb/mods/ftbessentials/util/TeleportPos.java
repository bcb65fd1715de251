// Stand-in for FTB Essentials' TeleportPos: the results a teleporter's checks give.
package dev.ftb.mods.ftbessentials.util;

public class TeleportPos {
    public interface TeleportResult {
        TeleportResult SUCCESS = new TeleportResult() { };
    }

    /** A teleport refused while the cooldown runs: the milliseconds left. */
    public static class CooldownTeleportResult implements TeleportResult {
        private final long cooldown;

        public CooldownTeleportResult(long cooldown) { this.cooldown = cooldown; }

        public long getCooldown() { return cooldown; }
    }
}
