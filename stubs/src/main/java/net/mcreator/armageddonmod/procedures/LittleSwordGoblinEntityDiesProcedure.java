// Stand-in for the Armageddon mod's LittleSwordGoblinEntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class LittleSwordGoblinEntityDiesProcedure {
}
