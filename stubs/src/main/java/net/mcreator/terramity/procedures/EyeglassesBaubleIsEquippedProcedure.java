// Stand-in for the Terramity mod's EyeglassesBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class EyeglassesBaubleIsEquippedProcedure {
}
