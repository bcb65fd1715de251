// Stand-in for the Terramity mod's NeutronStarBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class NeutronStarBaubleIsEquippedProcedure {
}
