// Stand-in for the Terramity mod's SolarSafeguardPendantBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class SolarSafeguardPendantBaubleIsUnequippedProcedure {
}
