// Stand-in for the Terramity mod's PurityPendantBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class PurityPendantBaubleIsEquippedProcedure {
}
