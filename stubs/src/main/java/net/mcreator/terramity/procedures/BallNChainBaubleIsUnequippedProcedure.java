// Stand-in for the Terramity mod's BallNChainBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class BallNChainBaubleIsUnequippedProcedure {
}
