package com.wellevo.linggango.difficulty_enhancement_ftbe;

import net.minecraftforge.fml.common.Mod;

/**
 * FTBEssentials integration for the Difficulty-Enhancement modifiers.
 *
 * This add-on:
 *  - replaces the cooldown of the timed FTBEssentials commands through a mixin on
 *    {@link dev.ftb.mods.ftbessentials.config.TimedCommandConfig}, lengthened by the Slow Travel modifier; and
 *  - enforces the blacklist modifiers (No RTP, No Warp, No Home, No TPA, No Back, Nomad) by cancelling the
 *    relevant commands with a Difficulty Restriction message.
 *
 * The {@code enderchest} command (remote ender chest) is gated behind the No Remote Ender Chest
 * modifier.
 */
@Mod(Difficulty_enhancement_ftbe.MOD_ID)
public class Difficulty_enhancement_ftbe {
    /**
     * Also the namespace of every modifier id in the cooldown manager, and therefore of the
     * modifier name translation keys shown in denial messages.
     */
    public static final String MOD_ID = "difficulty_enhancement_ftbe";
}
