// Stand-in for the Terramity mod's SolarSafeguardPendantBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class SolarSafeguardPendantBaubleIsEquippedProcedure {
}
