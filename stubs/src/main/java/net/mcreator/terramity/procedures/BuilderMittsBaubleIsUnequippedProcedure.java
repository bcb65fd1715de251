// Stand-in for the Terramity mod's BuilderMittsBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class BuilderMittsBaubleIsUnequippedProcedure {
}
