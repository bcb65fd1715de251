// Stand-in for the Terramity mod's SpringBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class SpringBaubleIsUnequippedProcedure {
}
