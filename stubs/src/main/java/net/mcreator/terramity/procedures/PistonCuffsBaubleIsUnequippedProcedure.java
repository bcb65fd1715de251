// Stand-in for the Terramity mod's PistonCuffsBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class PistonCuffsBaubleIsUnequippedProcedure {
}
