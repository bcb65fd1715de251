// Stand-in for the Terramity mod's GoldMedalBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class GoldMedalBaubleIsUnequippedProcedure {
}
