// Stand-in for the Terramity mod's RadiantHoneyBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class RadiantHoneyBaubleIsEquippedProcedure {
}
