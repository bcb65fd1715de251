// Stand-in for the Terramity mod's NeutronStarBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class NeutronStarBaubleIsUnequippedProcedure {
}
