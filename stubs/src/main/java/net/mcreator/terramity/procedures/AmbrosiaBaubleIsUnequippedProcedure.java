// Stand-in for the Terramity mod's AmbrosiaBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class AmbrosiaBaubleIsUnequippedProcedure {
}
