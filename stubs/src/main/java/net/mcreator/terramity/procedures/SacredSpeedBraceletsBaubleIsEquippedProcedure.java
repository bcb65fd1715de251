// Stand-in for the Terramity mod's SacredSpeedBraceletsBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class SacredSpeedBraceletsBaubleIsEquippedProcedure {
}
