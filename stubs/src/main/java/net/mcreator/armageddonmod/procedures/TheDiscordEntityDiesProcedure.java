// Stand-in for the Armageddon mod's TheDiscordEntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class TheDiscordEntityDiesProcedure {
}
