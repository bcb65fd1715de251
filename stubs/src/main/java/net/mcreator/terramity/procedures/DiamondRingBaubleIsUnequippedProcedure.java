// Stand-in for the Terramity mod's DiamondRingBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class DiamondRingBaubleIsUnequippedProcedure {
}
