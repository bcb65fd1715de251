// Stand-in for the Armageddon mod's SanghorLordOfBloodEntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class SanghorLordOfBloodEntityDiesProcedure {
}
