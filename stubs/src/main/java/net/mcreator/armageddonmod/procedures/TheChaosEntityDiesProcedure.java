// Stand-in for the Armageddon mod's TheChaosEntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class TheChaosEntityDiesProcedure {
}
