// Stand-in for the Terramity mod's EyeglassesBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class EyeglassesBaubleIsUnequippedProcedure {
}
