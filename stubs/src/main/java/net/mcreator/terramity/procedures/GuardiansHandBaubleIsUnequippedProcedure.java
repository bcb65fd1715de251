// Stand-in for the Terramity mod's GuardiansHandBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class GuardiansHandBaubleIsUnequippedProcedure {
}
