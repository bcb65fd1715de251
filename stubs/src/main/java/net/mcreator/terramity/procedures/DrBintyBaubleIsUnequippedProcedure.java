// Stand-in for the Terramity mod's DrBintyBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class DrBintyBaubleIsUnequippedProcedure {
}
