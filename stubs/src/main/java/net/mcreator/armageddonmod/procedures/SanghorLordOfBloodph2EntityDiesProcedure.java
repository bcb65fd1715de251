// Stand-in for the Armageddon mod's SanghorLordOfBloodph2EntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class SanghorLordOfBloodph2EntityDiesProcedure {
}
