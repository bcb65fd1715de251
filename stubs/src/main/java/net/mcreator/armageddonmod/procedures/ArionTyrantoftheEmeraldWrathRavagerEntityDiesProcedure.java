// Stand-in for the Armageddon mod's ArionTyrantoftheEmeraldWrathRavagerEntityDiesProcedure: only the members this project calls.
package net.mcreator.armageddonmod.procedures;

public class ArionTyrantoftheEmeraldWrathRavagerEntityDiesProcedure {
}
