// Stand-in for the Armageddon mod's VaedrictheFallenWandererEntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class VaedrictheFallenWandererEntityDiesProcedure {
}
