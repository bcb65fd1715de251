// Stand-in for the Terramity mod's RadiantHoneyBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class RadiantHoneyBaubleIsUnequippedProcedure {
}
