// Stand-in for the Terramity mod's GoldMedalBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class GoldMedalBaubleIsEquippedProcedure {
}
