// Stand-in for the Terramity mod's ChthonicNectarBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class ChthonicNectarBaubleIsUnequippedProcedure {
}
