// Stand-in for the Terramity mod's DiamondStuddedBeltBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class DiamondStuddedBeltBaubleIsEquippedProcedure {
}
