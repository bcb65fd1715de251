// Stand-in for the Terramity mod's BallNChainBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class BallNChainBaubleIsEquippedProcedure {
}
