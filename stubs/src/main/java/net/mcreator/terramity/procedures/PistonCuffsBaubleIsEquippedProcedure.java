// Stand-in for the Terramity mod's PistonCuffsBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class PistonCuffsBaubleIsEquippedProcedure {
}
