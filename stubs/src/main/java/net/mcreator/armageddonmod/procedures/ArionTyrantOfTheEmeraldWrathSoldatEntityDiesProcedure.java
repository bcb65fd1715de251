// Stand-in for the Armageddon mod's ArionTyrantOfTheEmeraldWrathSoldatEntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class ArionTyrantOfTheEmeraldWrathSoldatEntityDiesProcedure {
}
