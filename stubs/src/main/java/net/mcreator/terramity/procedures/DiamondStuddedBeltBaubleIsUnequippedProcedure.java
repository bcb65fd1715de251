// Stand-in for the Terramity mod's DiamondStuddedBeltBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class DiamondStuddedBeltBaubleIsUnequippedProcedure {
}
