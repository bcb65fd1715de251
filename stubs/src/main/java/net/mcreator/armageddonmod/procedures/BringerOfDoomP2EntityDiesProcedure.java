// Stand-in for the Armageddon mod's BringerOfDoomP2EntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class BringerOfDoomP2EntityDiesProcedure {
}
