// Stand-in for the Terramity mod's DiamondPendantBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class DiamondPendantBaubleIsUnequippedProcedure {
}
