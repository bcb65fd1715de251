// Stand-in for the Terramity mod's DiamondRingBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class DiamondRingBaubleIsEquippedProcedure {
}
