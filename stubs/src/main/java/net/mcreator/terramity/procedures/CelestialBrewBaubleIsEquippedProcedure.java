// Stand-in for the Terramity mod's CelestialBrewBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class CelestialBrewBaubleIsEquippedProcedure {
}
