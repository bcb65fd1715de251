// Stand-in for the Terramity mod's DiamondGauntletBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class DiamondGauntletBaubleIsEquippedProcedure {
}
