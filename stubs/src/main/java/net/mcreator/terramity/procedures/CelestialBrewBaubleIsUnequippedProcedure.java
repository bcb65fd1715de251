// Stand-in for the Terramity mod's CelestialBrewBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class CelestialBrewBaubleIsUnequippedProcedure {
}
