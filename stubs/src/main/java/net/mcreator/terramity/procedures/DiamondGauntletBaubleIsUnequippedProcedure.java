// Stand-in for the Terramity mod's DiamondGauntletBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class DiamondGauntletBaubleIsUnequippedProcedure {
}
