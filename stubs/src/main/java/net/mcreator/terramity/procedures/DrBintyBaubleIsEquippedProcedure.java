// Stand-in for the Terramity mod's DrBintyBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class DrBintyBaubleIsEquippedProcedure {
}
