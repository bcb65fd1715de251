// Stand-in for the Armageddon mod's BringerOfDoomEntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class BringerOfDoomEntityDiesProcedure {
}
