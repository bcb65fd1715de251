// Stand-in for the Terramity mod's DiamondPendantBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class DiamondPendantBaubleIsEquippedProcedure {
}
