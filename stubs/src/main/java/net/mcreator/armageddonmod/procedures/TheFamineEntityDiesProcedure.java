// Stand-in for the Armageddon mod's TheFamineEntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class TheFamineEntityDiesProcedure {
}
