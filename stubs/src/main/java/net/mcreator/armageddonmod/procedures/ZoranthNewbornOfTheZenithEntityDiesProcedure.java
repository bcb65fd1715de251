// Stand-in for the Armageddon mod's ZoranthNewbornOfTheZenithEntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class ZoranthNewbornOfTheZenithEntityDiesProcedure {
}
