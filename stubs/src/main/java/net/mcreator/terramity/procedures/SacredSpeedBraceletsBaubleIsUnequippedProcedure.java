// Stand-in for the Terramity mod's SacredSpeedBraceletsBaubleIsUnequippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class SacredSpeedBraceletsBaubleIsUnequippedProcedure {
}
