// Stand-in for the Terramity mod's SpringBaubleIsEquippedProcedure: only the members this project calls.
package net.mcreator.terramity.procedures;

public class SpringBaubleIsEquippedProcedure {
}
