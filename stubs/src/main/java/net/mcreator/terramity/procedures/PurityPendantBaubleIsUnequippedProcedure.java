// Stand-in for the Terramity mod's PurityPendantBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class PurityPendantBaubleIsUnequippedProcedure {
}
