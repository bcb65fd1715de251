// Stand-in for the Armageddon mod's AngryEndermanEntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class AngryEndermanEntityDiesProcedure {
}
